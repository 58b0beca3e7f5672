/*
 * Checks ServicesLoader.load: for Greeter it must return a GreeterImpl, and the same instance on a
 * second call, and for Unregistered, which has no implementation here, null.
 */
package me.vd.lib.service.loader;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServicesLoaderTest {

    public interface Greeter {
        String greet();
    }

    public interface Unregistered {
    }

    public static class GreeterImpl implements Greeter {
        public String greet() {
            return "hi";
        }
    }

    @Test
    public void loadHandsBackTheRegisteredImplementation() {
        Greeter greeter = ServicesLoader.load(Greeter.class);
        assertTrue(greeter instanceof GreeterImpl);
        // assertSame requires both calls to return one shared instance, not a new object each
        // time.
        assertSame(greeter, ServicesLoader.load(Greeter.class));
        assertNull(ServicesLoader.load(Unregistered.class));
    }
}
