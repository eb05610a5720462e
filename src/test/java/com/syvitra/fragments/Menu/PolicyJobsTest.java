/*
 * Opens the privacy policy and the terms from Home's drawer while PageWebView shadows WebView, so
 * the pages really load. For each page, page waits for the screen to resume and returns its
 * webview; the test then waits for the loaded html and checks its title. The policy has to be
 * requested from Stub exactly once.
 */
package com.syvitra.fragments.Menu;

import static org.junit.Assert.assertTrue;

import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.syvitra.R;
import com.syvitra.Stub;
import com.syvitra.activities.Home;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The drawer's privacy policy (213) and terms (206). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageWebView.class)
public class PolicyJobsTest {

    @Test
    public void theDrawerShowsThePrivacyPolicyAndTheTerms() {
        Home home = Stub.home();
        home.findViewById(R.id.ll_policy).performClick();
        WebView policy = page(home, PrivacyPolicy.class);
        Stub.await(() -> PageWebView.html(policy) != null);
        assertTrue(PageWebView.html(policy).contains("<title>Privacy Policy</title>"));
        // Exactly one privacy request shows that the page was loaded a single time.
        assertTrue(Stub.requests("privacyPolicy.html").length() == 1);

        home.findViewById(R.id.ll_termsConditions).performClick();
        WebView terms = page(home, TermsAndConditions.class);
        Stub.await(() -> PageWebView.html(terms) != null);
        assertTrue(PageWebView.html(terms).contains("<title>Terms and Conditions</title>"));
    }

    /**
     * Waits in two steps: first for the container to hold the screen class, then for that fragment
     * to resume, so its view and webview exist before findViewById.
     */
    static WebView page(Home home, Class<?> screen) {
        Stub.await(() -> screen.isInstance(home.getSupportFragmentManager().findFragmentById(R.id.containerHome)));
        Fragment f = home.getSupportFragmentManager().findFragmentById(R.id.containerHome);
        Stub.await(f::isResumed);
        return f.getView().findViewById(R.id.webview);
    }
}
