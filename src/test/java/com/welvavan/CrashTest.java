/*
 * Starts the home screen, lets an IllegalStateException escape a fresh thread, then builds a
 * CrashCollector and waits up to ten seconds for the stub server's feedback array to gain a new
 * last entry whose JSON text contains 自动反馈.
 */
package com.welvavan;

import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** An uncaught crash is stored, and on the next start uploaded and filed as automatic feedback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class CrashTest {

    @Test
    public void storedCrashIsFiledAsFeedbackOnTheNextStart() throws InterruptedException {
        AppRunner.startHome();
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException(
                    "The content of the adapter has changed but ListView did not receive a notification");
        });
        crashing.start();
        // join returns only after the thread has ended, and by then its uncaught exception has
        // been dispatched, so the crash is in place before the feedback count is read.
        crashing.join();

        JsonArray feedback = TestApp.server().store.getAsJsonArray("feedback");
        // The count is taken before the collector exists, so only an entry added after that point
        // can satisfy the wait.
        int before = feedback.size();
        new CrashCollector();
        // feedback is the array object held in the server's store, so the polled lambda sees
        // entries the upload appends without reading the store again.
        assertTrue(AppRunner.waitFor(() -> feedback.size() > before
                && feedback.get(feedback.size() - 1).toString().contains("自动反馈"), 10000));
    }
}
