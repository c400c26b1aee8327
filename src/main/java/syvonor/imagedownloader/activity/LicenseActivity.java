/*
 * Shows the open-source license page bundled in the app's assets inside a WebView, under a toolbar
 * with a white up arrow, and hides the floating action button.
 */
package syvonor.imagedownloader.activity;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import butterknife.BindView;

import syvonor.imagedownloader.R;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.Objects;

public class LicenseActivity extends NavigationActivity {

    @BindView(R.id.tool_bar)
    Toolbar mToolbar;
    @BindView(R.id.webview)
    WebView mWebview;
    @BindView(R.id.fab)
    FloatingActionButton mFloating;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_license);
        setSupportActionBar(mToolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.open_source_license);
        getSupportActionBar().setHomeAsUpIndicator(getColoredArrow());
        mToolbar.setTitleTextColor(Color.WHITE);
        mToolbar.setSubtitleTextColor(Color.WHITE);
        mFloating.setVisibility(View.GONE);
        mWebview.loadUrl("file:///android_asset/license.html");
    }

    /**
     * Tints the arrow white; mutate() keeps the tint from reaching other users of the same
     * drawable.
     */
    private Drawable getColoredArrow() {
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.arrow_left);
        Drawable wrapDrawable = DrawableCompat.wrap(upArrow);
        if (upArrow != null && wrapDrawable != null) {
            upArrow.mutate();
            DrawableCompat.setTint(wrapDrawable, Color.WHITE);
        }
        return wrapDrawable;
    }
}
