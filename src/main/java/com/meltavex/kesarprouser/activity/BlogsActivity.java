/*
 * Fetches the blog list once, when the screen is created, and shows it in a RecyclerView. getList
 * shows the progress dialog and sends an empty parameter map through VolleyApi. The listener's
 * Success parses the "blogs" array into BlogsModel items for a BlogsAdapter, while Error shows the
 * message text in a snackbar. Either path dismisses the dialog.
 */
package com.meltavex.kesarprouser.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meltavex.kesarprouser.R;
import com.meltavex.kesarprouser.adapter.BlogsAdapter;
import com.meltavex.kesarprouser.model.BlogsModel;
import com.meltavex.kesarprouser.utils.CustomProgressDialog;
import com.meltavex.kesarprouser.utils.DisplayMessage;
import com.meltavex.kesarprouser.utils.VolleyApi;
import com.meltavex.kesarprouser.utils.VolleyResultListner;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the blog posts returned by the server; a tap opens the post.
 */
public class BlogsActivity extends BaseActivity {

    Context context;
    ProgressDialog progressDialog;
    DisplayMessage displayMessage;
    RelativeLayout rlRoot;
    RecyclerView rvList;
    /**
     * Holds one BlogsModel per element of the "blogs" array, in response order, and is handed to
     * the adapter as the same list.
     */
    ArrayList blogsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Blogs");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        context = this;
        // The dialog is only created here and first shown by getList, so it must exist before
        // getList runs.
        progressDialog = CustomProgressDialog.getProgressDialog(context);
        displayMessage = new DisplayMessage();
        rlRoot = findViewById(R.id.rlRoot);
        blogsList = new ArrayList();

        rvList = findViewById(R.id.rvList);
        // Without a layout manager the RecyclerView lays out no rows.
        rvList.setLayoutManager(new LinearLayoutManager(context));

        getList();
    }

    private void getList() {

        progressDialog.show();
        HashMap<String, String> params = new HashMap<>();

        // This method adds no parameters, so the request carries none of its own.
        VolleyApi volleyApi = new VolleyApi(context, "https://backend.example/appuser/getBlogs/", params, new VolleyResultListner() {
            @Override
            public void Success(String response) {
                try {
                    // Every element needs title, image, description and date. A missing key throws
                    // JSONException, which the catch turns into the generic snackbar, and no
                    // adapter is set even if earlier items parsed.
                    JSONArray jsonArray = new JSONObject(response).getJSONArray("blogs");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObjectItem = jsonArray.getJSONObject(i);
                        blogsList.add(new BlogsModel(jsonObjectItem.getString("title"), jsonObjectItem.getString("image"), jsonObjectItem.getString("description"), jsonObjectItem.getString("date")));
                    }
                    // An empty "blogs" array leaves the list blank, with no message.
                    if (blogsList.size() > 0) {
                        BlogsAdapter adapter = new BlogsAdapter(context);
                        adapter.blogsList = blogsList;
                        rvList.setAdapter(adapter);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    displayMessage.displaySnackBarLong(rlRoot,"Something went wrong.");
                }
                // Placed after the try, so the parsed case and the caught case both close the
                // dialog.
                progressDialog.dismiss();
            }

            @Override
            public void Error(String error) {
                progressDialog.dismiss();
                displayMessage.displaySnackBarLong(rlRoot, error);
            }
        });
        volleyApi.getResponse();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            onBackPressed();

        return super.onOptionsItemSelected(item);
    }

}
