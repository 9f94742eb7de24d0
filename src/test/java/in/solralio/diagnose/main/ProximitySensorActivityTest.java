/*
 * Registers a proximity sensor with a maximum range of 5 and starts the step. A reading of 5 must
 * leave Next and the done view hidden. A reading of 0 must show them, hide the sensor image and
 * show the success message. Next then hands result 121 as passed to the touch calibration step.
 */
package in.solralio.diagnose.main;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.TextView;

import in.solralio.diagnose.R;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import static in.solralio.diagnose.TestSupport.handedOn;
import static in.solralio.diagnose.TestSupport.stepIntent;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProximitySensorActivityTest {

    @Test
    public void aNearReadingPassesAndNextGoesOnToTouch() {
        // The sensor is added before the activity is set up, so it is present when the activity
        // looks for a proximity sensor.
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        shadowOf(sensor).setMaximumRange(5);
        ShadowSensorManager sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(sensor);
        ProximitySensorActivity activity = Robolectric.buildActivity(ProximitySensorActivity.class,
                stepIntent(ProximitySensorActivity.class)).setup().get();
        View next = activity.findViewById(R.id.btn_next);

        // A reading equal to the maximum range must not pass the test.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[] {5}).build());
        assertEquals(View.GONE, next.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.proximityDone).getVisibility());

        // A reading of 0 passes the test.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[] {0}).build());
        assertEquals(View.VISIBLE, next.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.proximityDone).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.imageProx).getVisibility());
        assertEquals(activity.getString(R.string.txt_msg_prox_success),
                ((TextView) activity.findViewById(R.id.msg)).getText().toString());
        next.performClick();
        // Only 100 and this step's 121 are handed on.
        assertEquals(Map.of(100, true, 121, true), handedOn(activity, TouchCalibrationActivity.class));
    }
}
