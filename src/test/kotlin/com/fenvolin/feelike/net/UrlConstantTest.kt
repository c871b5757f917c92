/*
 * Checks that UrlConstant starts on the production address and switches with setApiUrl. Passing
 * false selects the test address taken from the system property named by PROP_TEST_URL, and
 * passing true switches back, with isProd following each switch. setUp initialises BaseSdk with
 * the Robolectric application and sets that property before each test. tearDown clears the
 * property, so it does not leak into other tests.
 */
package com.fenvolin.feelike.net

import android.app.Application
import com.mimeren.basemodule.BaseSdk
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UrlConstantTest {

    @Before
    fun setUp() {
        BaseSdk.init0(RuntimeEnvironment.getApplication())
        System.setProperty(UrlConstant.PROP_TEST_URL, "http://127.0.0.1:18081/")
    }

    @After
    fun tearDown() {
        System.clearProperty(UrlConstant.PROP_TEST_URL)
    }

    @Test
    fun defaultsToLocalProdAndSwitchesToTest() {
        assertEquals("http://127.0.0.1:8080/", UrlConstant.getApiUrl())
        assertTrue(UrlConstant.isProd())

        UrlConstant.setApiUrl(false)
        assertEquals("http://127.0.0.1:18081/", UrlConstant.getApiUrl())
        assertFalse(UrlConstant.isProd())

        UrlConstant.setApiUrl(true)
        assertEquals("http://127.0.0.1:8080/", UrlConstant.getApiUrl())
        assertTrue(UrlConstant.isProd())
    }
}
