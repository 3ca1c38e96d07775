/*
 * Fills a detail screen from four string extras set by the caller: title, date and description go
 * straight into text views, and the image is loaded with Glide. The toolbar's up arrow returns
 * through onBackPressed.
 */
package com.meltavex.kesarprouser.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.meltavex.kesarprouser.R;

/**
 * Shows one blog post from the extras title, image, description and date.
 */
public class BlogDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blog_detail);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar has to become the support action bar first; only then does
        // getSupportActionBar return a bar that can take the title and the up arrow.
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Blog");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ((AppCompatTextView) findViewById(R.id.txtTitle)).setText(getIntent().getStringExtra("title"));
        ((AppCompatTextView) findViewById(R.id.txtDate)).setText(getIntent().getStringExtra("date"));
        ((AppCompatTextView) findViewById(R.id.txtDescription)).setText(getIntent().getStringExtra("description"));
        // The image extra is a path below the backend root, as in BlogsAdapter's thumbnail.
        Glide.with(this).load("https://backend.example/" + getIntent().getStringExtra("image")).into((AppCompatImageView) findViewById(R.id.imgBlog));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home id is the toolbar's up arrow; after going back, the call still passes on to
        // super.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();

        return super.onOptionsItemSelected(item);
    }
}
