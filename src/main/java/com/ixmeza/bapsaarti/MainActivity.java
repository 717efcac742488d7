/*
 * Main screen with a navigation drawer, a feedback form and an exit dialog. onCreate reads the app
 * name and a stored picture URL. initNavigationDrawer then fills the drawer header, puts
 * MainFragment in the container and routes drawer taps to the player, the store links, the
 * feedback form or the exit dialog. The feedback form posts its fields as JSON through Volley,
 * using a URL and an Authorization header built from GetKeys. The field dlg is shared:
 * openFeedback and ShowExitDialog each replace it, and later callbacks dismiss whatever it holds
 * at that moment.
 */
package com.ixmeza.bapsaarti;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.ixmeza.adapter.GetKeys;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MainActivity extends AppCompatActivity {

    /**
     * This is the Authorization header value; it is set from GetKeys.GetB() on each submit and
     * read when Volley asks for headers.
     */
    String Auth;
    JSONObject jObj;
    Dialog dlg;
    private Toolbar toolbar;
    FragmentManager mFragmentManager;
    FragmentTransaction mFragmentTransaction;
    NavigationView navigationView;
    private DrawerLayout drawerLayout;
    SharedPreferences sharedpreferences;
    /**
     * These values are shown in the drawer header; both start empty so the header still gets a
     * value if loading them throws.
     */
    String uname = "";
    String upic = "";
    AdView mAdView;
    AdRequest adRequest;




    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navigation_drawer);

        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("font/arimamadurai_regular.ttf")
                .setFontAttrId(R.attr.fontPath).build());
        // This is a private preferences file whose name comes from a string resource; only the
        // "picurl" key is read here.
        sharedpreferences = getSharedPreferences(getResources().getString(R.string.shared_pref), Context.MODE_PRIVATE);
        try
        {
            uname = getResources().getString(R.string.app_name);
            // Falls back to an empty string when no picture URL was stored.
            upic = sharedpreferences.getString("picurl", "");
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        // This runs after toolbar is assigned, since the drawer toggle built there takes that
        // toolbar.
        initNavigationDrawer();
    }


    /**
     * Sets up the drawer: it marks the first menu item as checked, fills the header with the name
     * and picture, shows MainFragment, and wires menu taps and the toolbar toggle. It assumes the
     * layout has drawer_layout and navigation_view, and that the header has imgUserProfile and
     * txtUserName.
     */
    public void initNavigationDrawer()
    {

        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.navigation_view);
        navigationView.getMenu().getItem(0).setChecked(true);
        View header = navigationView.getHeaderView(0);
        ImageView imgUserProfile = header.findViewById(R.id.imgUserProfile);
        TextView txtUserName = header.findViewById(R.id.txtUserName);

        // The name is set before the image load, so a failure in the load still leaves the name
        // shown.
        try {

            txtUserName.setText(uname);
            Picasso.with(this).load(upic).placeholder(R.drawable.netbanking_icon).fit().into(imgUserProfile);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        mFragmentManager = getSupportFragmentManager();
        mFragmentTransaction = mFragmentManager.beginTransaction();
        // Replacing rather than adding keeps a single MainFragment in containerView.
        mFragmentTransaction.replace(R.id.containerView, new MainFragment()).commit();

        Menu nv = navigationView.getMenu();
        for (int i = 0; i < nv.size(); i++)
        {
            nv.getItem(i);
        }
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            // This method will trigger on item Click of navigation menu
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem)
            {

                // Every case returns true below, so the tapped item is shown as selected; ids not
                // listed are consumed without any action.
                switch (menuItem.getItemId())
                {
                    case R.id.ringtones:
                        // This opens the player with no extras, unlike the path through
                        // AdvertiseActivity.
                        Intent i = new Intent(getApplicationContext(), MediaPlayerActivity.class);
                        startActivity(i);

                        drawerLayout.closeDrawers();
                        break;

                    case R.id.rate:
                        drawerLayout.closeDrawers();
                       // As for more apps, the toast covers a device where nothing opens the link.
                       try {
                           Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.ixmeza.bapsaarti"));
                           startActivity(intent);
                       } catch (Exception ex) {
                           Toast.makeText(getApplicationContext(), "Unable to open Playstore.", Toast.LENGTH_LONG).show();
                       }
                        drawerLayout.closeDrawers();
                        break;

                    case R.id.moreapps:

                        try

                        {
                            Intent i1 = new Intent(Intent.ACTION_VIEW);

                            i1.setData(Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Apps"));
                            startActivity(i1);
                            // The drawer closes only when the link opened; on failure it stays
                            // open behind the toast.
                            drawerLayout.closeDrawers();
                        } catch (Exception ex)
                        {

                            Toast.makeText(getApplicationContext(), "Unable to open Playstore.", Toast.LENGTH_LONG).show();
                        }
                        break;
                    case R.id.sendfeedback:

                        drawerLayout.closeDrawers();
                        openFeedback();
                        break;
                    case R.id.exit:
                        drawerLayout.closeDrawers();
                        ShowExitDialog();
                        break;

                }
                return true;
            }

        });


        drawerLayout = findViewById(R.id.drawer_layout);  // Drawer object Assigned to the view
        // The toggle draws the toolbar's drawer icon and opens or closes the drawer on tap; it has
        // to be added as a drawer listener so it follows swipes.
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                // Nothing extra happens when the drawer closes
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Nothing extra happens when the drawer opens

                super.onDrawerOpened(drawerView);
            }
        };


        drawerLayout.addDrawerListener(mDrawerToggle); // Drawer Listener set to the Drawer toggle
        // syncState matches the icon to the drawer's current open or closed state.
        mDrawerToggle.syncState();               // Finally we set the drawer toggle sync State


    }


    /**
     * Holds the success alert so that its button can dismiss it.
     */
    AlertDialog alertDialog;
    /**
     * Builds and shows the feedback dialog. The submit button checks the three fields and posts
     * them, and the cancel button only dismisses. Each call creates a new dialog and stores it in
     * dlg.
     */
    public void openFeedback()
    {
        // ShowExitDialog uses the same transparent full-screen dialog setup; the dialog can be
        // cancelled with Back or with a tap outside its content.
        dlg = new Dialog(this,R.style.Theme_AppCompat_Light_DialogWhenLarge);
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.setCancelable(true);
        dlg.setCanceledOnTouchOutside(true);
        Window window = dlg.getWindow();
        if (window != null)
        {
            window.setBackgroundDrawableResource(R.color.transparent);
            // FLAG_NOT_TOUCH_MODAL lets touches outside the window pass to the windows behind it;
            // with the MATCH_PARENT layout below, the transparent window spans the screen.
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
        dlg.setContentView(R.layout.custom_feedback_dialog);
        // The feedback layout must supply these five views, since they are used without null
        // checks.
        final EditText etFeedback = dlg.findViewById(R.id.etFeedback);
        final EditText etEmail = dlg.findViewById(R.id.etEmail);
        final EditText etName = dlg.findViewById(R.id.etName);
        Button btnSubmitFeedback = dlg.findViewById(R.id.btnSubmitFeedback);
        Button btnCancelFeedback = dlg.findViewById(R.id.btnCancelFeedback);


        btnSubmitFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String txtFeedback = etFeedback.getText().toString();
                final String txtName = etName.getText().toString();
                final String txtEmail = etEmail.getText().toString();
                // Fields are checked in the order name, email, feedback; only the first empty one
                // is reported, and nothing is sent. A single space counts as filled, because only
                // length zero is rejected.
                if (txtName.length() == 0) {
                    Toast.makeText(MainActivity.this.getApplicationContext(), "Please enter Name.", Toast.LENGTH_LONG).show();
                } else if (txtEmail.length() == 0) {
                    Toast.makeText(MainActivity.this.getApplicationContext(), "Please enter Email or Mobile.", Toast.LENGTH_LONG).show();
                } else if (txtFeedback.length() == 0) {
                    Toast.makeText(MainActivity.this.getApplicationContext(), "Please enter Feedback/Complaint.", Toast.LENGTH_LONG).show();
                } else {
                    GetKeys getKeys = new GetKeys();
                    // The endpoint is the decoded text from GetA() followed directly by
                    // "insertInquiry", with no separator added.
                    final String apiurl = getKeys.GetA() + "insertInquiry";
                    Auth = getKeys.GetB();

                    // A new request queue is made for each submit and is stopped in either
                    // callback.
                    RequestQueue queue = Volley.newRequestQueue(getApplicationContext());
                    JSONObject jsonBody = new JSONObject();
                    try
                    {
                        jsonBody.put("name", txtName);
                        jsonBody.put("email", txtEmail);
                        // The feedback text goes under the "time" key, and country, skypid and
                        // mobile are always "NA"; the app id comes from a string resource.
                        jsonBody.put("country", "NA");
                        jsonBody.put("skypid", "NA");
                        jsonBody.put("mobile", "NA");
                        jsonBody.put("time", txtFeedback);
                        jsonBody.put("appid", getResources().getString(R.string.appid));
                        com.android.volley.Request request = new JsonObjectRequest(com.android.volley.Request.Method.POST, apiurl, jsonBody, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                queue.stop();
                                try {
                                    jObj = new JSONObject(String.valueOf(response));
                                    // Only the exact string "true" counts as success; any other
                                    // flag gives the connection error toast and keeps the form
                                    // open. A missing flag throws JSONException, which is printed
                                    // and leaves the form as it was.
                                    String str_flag = response.getString("flag");
                                    if (str_flag.equals("true"))
                                    {
                                        dlg.dismiss();

                                        // The alert cannot be cancelled with Back or an outside
                                        // tap; only its button closes it.
                                        alertDialog = new AlertDialog.Builder(MainActivity.this,R.style.Theme_AppCompat_Light_Dialog_MinWidth)
                                                .setMessage("Feedback posted successfully.\nWe will revert you back soon.")
                                                .setCancelable(false)
                                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                        alertDialog.dismiss();
                                                    }
                                                })
                                                .show();

                                    } else {
                                        Toast.makeText(MainActivity.this.getApplicationContext(), MainActivity.this.getResources().getString(R.string.connectionerror), Toast.LENGTH_LONG).show();
                                    }
                                } catch (JSONException ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // The queue is stopped here, just as in onResponse.
                                queue.stop();
                                // Connection failures get the alert; other Volley errors keep the
                                // form open with the connection error toast.
                                if (error instanceof NoConnectionError) {
                                    new AlertDialog.Builder(MainActivity.this)
                                            .setMessage(getResources().getString(R.string.connectionerror))

                                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                // Tapping OK on this alert also shows a toast with
                                                // the same message.
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    Toast.makeText(MainActivity.this.getApplicationContext(), MainActivity.this.getResources().getString(R.string.connectionerror), Toast.LENGTH_LONG).show();
                                                }
                                            })
                                            .show();
                                } else {
                                    Toast.makeText(MainActivity.this.getApplicationContext(), MainActivity.this.getResources().getString(R.string.connectionerror), Toast.LENGTH_LONG).show();
                                }
                            }
                        }) {
                            @Override
                            public Map<String, String> getHeaders() throws AuthFailureError {
                                Map<String, String> params = new HashMap<String, String>();
                                // Auth is read when the request is sent, so it holds the value
                                // from the latest submit.
                                params.put("Authorization", Auth);
                                return params;
                            }
                        };

                        // Each attempt waits up to 50000 ms before a timeout error.
                        request.setRetryPolicy(new RetryPolicy() {
                            @Override
                            public int getCurrentTimeout() {
                                return 50000;
                            }

                            @Override
                            public int getCurrentRetryCount() {
                                return 50000;
                            }

                            @Override
                            public void retry(VolleyError error) throws VolleyError {
                                // No retry: the error goes on to the error listener.
                                throw error;
                            }
                        });
                        // Adding the request to the queue starts it; the callbacks run later,
                        // after this click handler has returned.
                        queue.add(request);
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }

                }
            }
        });
        btnCancelFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        dlg.show();
    }

    @Override
    public void onBackPressed() {

        // Back first closes an open drawer; only when the drawer is closed does it open the exit
        // dialog instead of leaving.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            ShowExitDialog();
        }
    }
    /**
     * Shows the exit confirmation with a banner ad. Exit dismisses the dialog and finishes the
     * activity, while Cancel only dismisses. The new dialog replaces whatever dlg held.
     */
    public void ShowExitDialog() {


        dlg = new Dialog(this,R.style.Theme_AppCompat_Light_DialogWhenLarge);
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.setCancelable(true);
        dlg.setCanceledOnTouchOutside(true);
        Window window = dlg.getWindow();
        if (window != null)
        {
            window.setBackgroundDrawableResource(R.color.transparent);
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
        dlg.setContentView(R.layout.custom_exit_dilog);



// Initialize the Mobile Ads SDK.
        MobileAds.initialize(getApplicationContext(), this.getResources().getString(R.string.Admob_appid));

        // The exit layout must supply btnExit, btnCancel and adViewCloseDialog, since they are
        // used without null checks.
        Button btnExit = dlg.findViewById(R.id.btnExit);
        Button btnCancel = dlg.findViewById(R.id.btnCancel);
        btnExit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dlg.dismiss();
                // finish ends this activity, not the whole process.
                finish();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dlg.dismiss();
            }
        });


        mAdView = dlg.findViewById(R.id.adViewCloseDialog);

        // The banner loads with the test device id from resources and is hidden if loading fails,
        // so the dialog shows no empty ad space.
        adRequest = new AdRequest.Builder().addTestDevice(getResources().getString(R.string.testdevice)).build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            public void onAdLoaded() {
                mAdView.setVisibility(View.VISIBLE);
            }

            public void onAdFailedToLoad(int i) {

                mAdView.setVisibility(View.GONE);


            }

            public void onAdLeftApplication() {
            }

            public void onAdClosed() {
            }

            public void onAdOpened() {
            }
        });
        dlg.show();
    }




    @Override
    protected void attachBaseContext(Context newBase)
    {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }



    /**
     * Title-cases every run of ASCII letters and keeps other characters as they are. For "hELLO
     * wORLD-x", the runs hELLO, wORLD and x become Hello, World and X, giving "Hello World-X".
     * This overloads on the String parameter, so Activity's getString(int) for resources is
     * untouched.
     */
    public String getString(String s)
    {
        Pattern pattern = Pattern.compile("([a-z])([a-z]*)",
                Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(s);
        StringBuffer sb = new StringBuffer();

        while (matcher.find()) {
            matcher.appendReplacement(sb, matcher.group(1).toUpperCase()
                    + matcher.group(2).toLowerCase());
        }

        return matcher.appendTail(sb).toString();
    }



    @Override
    protected void onResume() {
        // Checks the first drawer item again each time the screen returns, since drawer taps can
        // leave another item checked.
        navigationView.getMenu().getItem(0).setChecked(true);
        super.onResume();

    }


}
