/*
 * Shows a remote web page in a WebView as a menu screen, with a progress dialog over the load.
 * onCreateView inflates the layout, sets the action bar title and creates the dialog and a
 * WebViewClient whose onPageFinished dismisses it. onResume then shows the dialog and starts the
 * load, so each return to the screen loads the page again.
 */
package com.syvitra.fragments.Menu;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.syvitra.R;
import com.syvitra.customViews.ProgressDialogCustom;
import com.syvitra.interfaces.FragmentToggleListener;

public class PrivacyPolicy extends Fragment implements View.OnClickListener {

    private FragmentToggleListener mLoginToggleListener;

    private ProgressDialogCustom progressDialog;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity is cast to the toggle listener; if it does not implement it, the
            // ClassCastException is swallowed and the field stays null.
            mLoginToggleListener = (FragmentToggleListener) context;
        } catch (ClassCastException ignored) {
        }
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
    }


    //layout views
    private WebView mWebView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_privacy_policy, container, false);

        mWebView = (WebView) v.findViewById(R.id.webview);

        progressDialog = new ProgressDialogCustom(getActivity());

        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Privacy Policy");

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs once the page has loaded, closing the dialog opened in onResume.
                progressDialog.dismiss();

            }
        });


        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The dialog is shown before loadUrl so it covers the whole load until onPageFinished
        // dismisses it.
        progressDialog.show();
        mWebView.loadUrl("https://api.service.example/privacyPolicy.html");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
    }


}
