/*
 * Connects DetailActivity's toolbar, pager and floating button fields to views in an inflated
 * layout for ButterKnife, and clears them again on unbind.
 */
package syvonor.imagedownloader.activity;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import syvonor.imagedownloader.R;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class DetailActivity_ViewBinding implements Unbinder {
    private DetailActivity target;

    @UiThread
    public DetailActivity_ViewBinding(DetailActivity target, View source) {
        this.target = target;

        target.topToolbar = Utils.findRequiredViewAsType(source, R.id.top_tool_bar, "field 'topToolbar'", Toolbar.class);
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.detail_view_pager, "field 'viewPager'", ViewPager.class);
        target.mFloating = Utils.findRequiredViewAsType(source, R.id.fab, "field 'mFloating'", FloatingActionButton.class);
    }

    @Override
    public void unbind() {
        DetailActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;


        target.topToolbar = null;
        target.viewPager = null;
        target.mFloating = null;
    }
}
