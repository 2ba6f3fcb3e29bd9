/*
 * Checks, for every calibration key, that each of the seven names the key hands out parses through
 * SelectionHelper.parseItem to that very key.
 */
package app.camera2;

import static org.junit.Assert.assertSame;

import org.junit.Test;

import app.config.CalibrationKey;

public class SelectionHelperTest {

    @Test
    public void everyNameAKeyHandsOutParsesBackToIt() {
        for (CalibrationKey key : CalibrationKey.values()) {
            for (String name : new String[]{key.getKey(), key.getId(), key.getName(), key.getValue(),
                    key.label(), key.getComponent(), key.getDisplayName()}) {
                assertSame(name, key, SelectionHelper.parseItem(name));
            }
        }
    }
}
