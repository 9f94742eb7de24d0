/*
 * Binds APIService to a one-endpoint Retrofit interface that fetches a user's repository list. Its
 * onExecute is empty, so execute validates the request and builds the proxy, but no request is
 * sent.
 */
package in.solralio.api.client.service;

import in.solralio.api.client.callback.APIResponseCallback;
import in.solralio.api.client.request.IRequest;
import in.solralio.api.client.response.IResponse;

import java.util.List;

import retrofit.http.GET;
import retrofit.http.Path;

public abstract class ApiServiceTest extends APIService<ApiServiceTest.GitHubService, IRequest, IResponse> {

    public interface GitHubService {
        @GET("/users/{user}/repos")
        public List listRepos(@Path("user") String user);
    }

    @Override
    public void onExecute(GitHubService api, IRequest request, APIResponseCallback<IResponse> callback) {

    }

    @Override
    public Class<GitHubService> getAPI() {
        return GitHubService.class;
    }
}
