/*
 * Lists videos fetched from the server. onCreate sets up the toolbar, a progress dialog and a
 * vertical RecyclerView, then calls getVideos once. Its callback turns each JSON entry into a
 * VideosModel with an id, a title and a url, collects them in videosList, and attaches a
 * VideosAdapter that shares that list. Network errors and unreadable responses are both reported
 * in a snackbar on rlRoot, and the dialog is dismissed on either path.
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
import com.meltavex.kesarprouser.adapter.VideosAdapter;
import com.meltavex.kesarprouser.model.VideosModel;
import com.meltavex.kesarprouser.utils.CustomProgressDialog;
import com.meltavex.kesarprouser.utils.DisplayMessage;
import com.meltavex.kesarprouser.utils.VolleyApi;
import com.meltavex.kesarprouser.utils.VolleyResultListner;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideosActivity extends BaseActivity {

    Context context;
    ProgressDialog progressDialog;
    DisplayMessage displayMessage;
    RelativeLayout rlRoot;
    RecyclerView rvVideos;
    /**
     * Raw list of VideosModel entries that is only appended to; the adapter is given this same
     * reference.
     */
    ArrayList videosList;
    RecyclerView.LayoutManager layoutManagerVideos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videos);

        Toolbar toolbar =  findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Videos");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        context=this;
        progressDialog=CustomProgressDialog.getProgressDialog(context);
        displayMessage=new DisplayMessage();
        rlRoot=findViewById(R.id.rlRoot);
        videosList=new ArrayList();

        rvVideos =findViewById(R.id.rvVideos);
        // Turns off the RecyclerView's own nested scrolling, which matters when the layout places
        // it inside another scrolling container.
        rvVideos.setNestedScrollingEnabled(false);
        layoutManagerVideos = new LinearLayoutManager(context);
        rvVideos.setLayoutManager(layoutManagerVideos);

        // This is the only call, so videos load once per activity instance.
        getVideos();
    }

    private void getVideos() {

        progressDialog.show();
        HashMap<String,String> params=new HashMap<>();

        VolleyApi volleyApi=new VolleyApi(context, "https://service.example/user/getVideoList/", params, new VolleyResultListner() {
            @Override
            public void Success(String response) {
                try {
                    JSONObject jsonObject=new JSONObject(response);

                    // A response without a "videos" array throws. The catch below then leaves the
                    // list empty on screen and shows a message.
                    JSONArray jsonArrayVideos=jsonObject.getJSONArray("videos");
                    for(int i=0;i<jsonArrayVideos.length();i++){

                        JSONObject jsonObjectVideos=jsonArrayVideos.getJSONObject(i);

                        // All three keys must be present. A missing one throws and ends the loop,
                        // so earlier entries stay in the list but no adapter is attached.
                        VideosModel videosModel=new VideosModel(jsonObjectVideos.getString("id"),jsonObjectVideos.getString("title"),jsonObjectVideos.getString("url"));
                        videosList.add(videosModel);
                    }
                    // An empty array leaves the RecyclerView without an adapter and shows no
                    // message.
                    if(videosList.size()>0){
                        VideosAdapter va=new VideosAdapter(context);
                        // The adapter shares the activity's list rather than a copy.
                        va.videosList=videosList;
                        rvVideos.setAdapter(va);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    displayMessage.displaySnackBarLong(rlRoot,"Something went wrong.");
                }
                progressDialog.dismiss();
            }

            @Override
            public void Error(String error) {
                // The error text is shown as received, and videosList is left untouched.
                progressDialog.dismiss();
                displayMessage.displaySnackBarLong(rlRoot,error);
            }
        });
        volleyApi.getResponse();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back button, and super still receives the event.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();

        return super.onOptionsItemSelected(item);
    }

}
