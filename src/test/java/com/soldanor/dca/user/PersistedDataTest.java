/*
 * Writes a string and a long through one PersistedData and reads them back through a second
 * instance on the same context. It then reads the raw preferences file named by PersistedData.TAG
 * and checks that the email address is not stored readably. Finally resetAndClear(true) runs on
 * the second instance, and both keys read back as their empty values.
 */
package com.soldanor.dca.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The module's encrypted user data: what one instance stores another reads back, the preferences
 * file never holds it in plain text, and a reset with new keys leaves nothing readable.
 */
@RunWith(RobolectricTestRunner.class)
public class PersistedDataTest {

    @Test
    public void userDataIsKeptEncryptedUntilReset() {
        Context context = ApplicationProvider.getApplicationContext();
        PersistedData data = new PersistedData(context);
        assertTrue(data.setDataString(PersistedData.KEY_EMAIL_ADDR, "student1@lecture.example"));
        assertTrue(data.setDataLong(PersistedData.KEY_HPX_PROCESSING_PREF, 1234567890123L));

        // The new instance has to find the data in storage alone, not in the first instance's
        // fields.
        PersistedData later = new PersistedData(context);
        assertEquals("student1@lecture.example", later.getDataString(PersistedData.KEY_EMAIL_ADDR));
        assertEquals(1234567890123L, later.getDataLong(PersistedData.KEY_HPX_PROCESSING_PREF));
        String stored = context.getSharedPreferences(PersistedData.TAG, Context.MODE_PRIVATE)
                .getString(PersistedData.KEY_EMAIL_ADDR, "");
        // Looking for the user name shows only that the plain value is absent, whatever form the
        // stored text takes.
        assertFalse(stored.contains("student1"));

        assertTrue(later.resetAndClear(true));
        assertEquals("", later.getDataString(PersistedData.KEY_EMAIL_ADDR));
        // After the reset, a missing string reads as empty and a missing long reads as 0.
        assertEquals(0, later.getDataLong(PersistedData.KEY_HPX_PROCESSING_PREF));
    }
}
