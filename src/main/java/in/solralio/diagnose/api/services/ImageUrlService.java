/*
 * Fetches the url of a device picture with a GET that sends brand, model and device id as query
 * parameters. getAPI names the Retrofit interface for the base service, and onExecute makes the
 * call, handing Retrofit the caller's callback so the UrlResponse reaches it unchanged.
 */
package in.solralio.diagnose.api.services;

import in.solralio.api.client.callback.APIResponseCallback;
import in.solralio.diagnose.api.request.DeviceImageUrlRequest;
import in.solralio.diagnose.api.response.UrlResponse;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

/**
 * Gets the url of a picture of the device; no url means the server does not know the device.
 */
public class ImageUrlService extends BaseService<ImageUrlService.ImageUrlAPI, DeviceImageUrlRequest, UrlResponse> {

    public interface ImageUrlAPI {
        @GET("/device/image")
        void getImageUrl(@Query("brand") String brand, @Query("model") String model,
                         @Query("deviceId") String deviceId, Callback<UrlResponse> callback);
    }

    @Override
    public void onExecute(ImageUrlAPI api, DeviceImageUrlRequest request, APIResponseCallback<UrlResponse> callback) {
        // The APIResponseCallback is passed as Retrofit's Callback itself, with no wrapping here.
        api.getImageUrl(request.getBrand(), request.getModel(), request.getDeviceId(), callback);
    }

    @Override
    public Class<ImageUrlAPI> getAPI() {
        return ImageUrlAPI.class;
    }
}
