/*
 * Shows the terms and conditions in a web view inside the signup screen and hides a loading label
 * once the page is fully loaded. The context saved in onAttach lets the OK handler finish this
 * fragment and then ask the host to hide its fragment container. That cast assumes the host is a
 * SignupActivity.
 */
package smartdata.com.elock.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import smartdata.com.elock.R;
import smartdata.com.elock.SignupActivity;

public class TermsAndCondtionsFragment extends AppFragment {
    private Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_terms_conditions, container, false);
        WebView web = (WebView) view.findViewById(R.id.content_wv);
        final TextView status = (TextView) view.findViewById(R.id.loading_tv);

        web.loadUrl("https://www.lockvendor.example/terms_condition.php");
        web.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
                // Progress runs from 0 to 100, and the label is hidden only at exactly 100, so a
                // page that never completes leaves it showing.
                if (progress == 100)
                    status.setVisibility(View.GONE);
            }
        });

        view.findViewById(R.id.ok_tv).setOnClickListener((View v) -> {
            finishFragment(context, TermsAndCondtionsFragment.this);
            ((SignupActivity) context).hideFragmentContainer();
        });

        return view;
    }
}
