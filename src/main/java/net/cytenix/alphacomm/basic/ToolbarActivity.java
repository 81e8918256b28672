package net.cytenix.alphacomm.basic;

import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import net.cytenix.alphacomm.R;

/**
 * An activity whose layout holds a support Toolbar ({@code R.id.toolbar}) with a title TextView
 * ({@code R.id.toolbar_title}); the activity title is shown there.
 */
public abstract class ToolbarActivity extends AppCompatActivity {

    @Nullable
    private Toolbar mToolbar;
    @Nullable
    private TextView mToolbarTitle;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Either may be null when the layout lacks the id; getToolbar then returns null.
        mToolbar = findViewById(R.id.toolbar);
        mToolbarTitle = findViewById(R.id.toolbar_title);
        if (mToolbarTitle != null) {
            // A title set before the layout existed (such as the manifest label) is copied here,
            // since onTitleChanged had no view to write to then.
            mToolbarTitle.setText(getTitle());
        }
    }

    /**
     * Called by setTitle, so every title change ends up on the toolbar.
     */
    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        if (mToolbarTitle != null) {
            mToolbarTitle.setText(title);
        }
    }

    @Nullable
    public Toolbar getToolbar() {
        return mToolbar;
    }

    public CharSequence getToolbarTitle() {
        // Without a title view, the activity's own title is returned.
        return mToolbarTitle != null ? mToolbarTitle.getText() : getTitle();
    }
}
