/*
 * Binds LicenseActivity's toolbar, web view and floating button fields to views by id, and
 * releases them on unbind.
 */
package syvonor.imagedownloader.activity;

import android.view.View;
import android.webkit.WebView;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import syvonor.imagedownloader.R;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class LicenseActivity_ViewBinding implements Unbinder {
    private LicenseActivity target;

    @UiThread
    public LicenseActivity_ViewBinding(LicenseActivity target, View source) {
        this.target = target;

        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.tool_bar, "field 'mToolbar'", Toolbar.class);
        target.mWebview = Utils.findRequiredViewAsType(source, R.id.webview, "field 'mWebview'", WebView.class);
        target.mFloating = Utils.findRequiredViewAsType(source, R.id.fab, "field 'mFloating'", FloatingActionButton.class);
    }

    @Override
    public void unbind() {
        LicenseActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;


        target.mToolbar = null;
        target.mWebview = null;
        target.mFloating = null;
    }
}
