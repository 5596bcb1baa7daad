package com.rennezo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.rennezo.standin.BackendStandIn;
import com.rennezo.util.AppSingleton;

import org.junit.After;
import org.junit.Before;

import java.io.IOException;
import java.util.function.BooleanSupplier;

/** Starts the backend stand-in in-process and points the app's server setting at it. */
public abstract class BackendTest {

    protected BackendStandIn standIn;

    /** Each test works on the orders it makes: the seed's customer-app orders are taken out. */
    @Before
    public void startStandIn() throws IOException {
        startWithSeededOrders();
        standIn.orders.byId.clear();
    }

    /** Starts a new stand-in, as it starts alone, with the seed's customer-app orders. */
    protected void startWithSeededOrders() throws IOException {
        if (standIn != null) {
            standIn.stop();
        }
        standIn = BackendStandIn.start(0);
        System.setProperty(AppSingleton.SERVER_PROPERTY, standIn.baseUrl());
    }

    /** The server setting stays on this machine, so a request still in flight goes nowhere else. */
    @After
    public void stopStandIn() {
        standIn.stop();
    }

    /** Runs the main looper, where Volley hands its replies, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for the screen to change");
    }
}
