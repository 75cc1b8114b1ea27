package app.bridge;

import static org.junit.Assert.assertEquals;

import com.welsavel.ignite.cl.IgniteServiceInstaller;

import in.mellavo.crossword.go.DartSide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IgniteWrapperTest {

    @Test
    public void autoUpdateSettingIsKeptByTheServices() throws Exception {
        IgniteServiceInstaller.INSTANCE.install(RuntimeEnvironment.getApplication());
        DartSide dart = DartSide.start().ready();

        assertEquals("false", dart.call("ignite", "a", "getIsDTAutoUpdateEnabled"));
        assertEquals("true", dart.call("ignite", "a", "setIsDTAutoUpdateEnabled", "shouldEnableDTAutoUpdate", "true"));
        assertEquals("true", dart.call("ignite", "a", "getIsDTAutoUpdateEnabled"));
        assertEquals(org.json.JSONObject.NULL, dart.call("ignite", "a", "unknown"));
    }
}
