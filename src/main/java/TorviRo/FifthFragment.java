/*
 * Shows a parsed RSS feed as a list and opens a tapped entry in WebViewActivity. Once the activity
 * is created, it starts RssService. The fragment expects the results back only as a local
 * broadcast with action ACTION_RSS_PARSED, carrying a serializable List of RssItem under "items".
 * The receiver turns that list into an RssAdapter for the list view. The receiver is registered in
 * onStart and removed in onStop, so a broadcast sent while the fragment is stopped never reaches
 * it.
 */
package TorviRo;

import OtherClasses.GlobalFunctions;

import Rss.RssAdapter;
import Rss.RssItem;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.SawtelRab.eSnipeDevelopment.RssService;
import com.SawtelRab.eSnipeDevelopment.WebViewActivity;
import com.SawtelRab.shoutcast.R;

import java.util.List;

public class FifthFragment extends Fragment implements AdapterView.OnItemClickListener{

    private ListView listView;
    private ProgressBar progressBar;
    /**
     * Shared by every click, so each tap overwrites the same two keys before the extras are copied
     * into the new intent.
     */
    Bundle bundle = new Bundle();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rssview = inflater.inflate(R.layout.rss_fragment_layout, container, false);
        // The receiver below reads both views, so they are assigned with or without a connection.
        progressBar = (ProgressBar)rssview.findViewById(R.id.progressBar);
        listView = (ListView)rssview.findViewById(R.id.listView);
        listView.setOnItemClickListener(this);
        if (!GlobalFunctions.InternetConnectionDetectionApp(getActivity())) {
            GlobalFunctions.WifishowAlertDialog(getActivity());
        }
        return rssview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        startService();
    }

    private void startService(){
        // Nothing is read back from the service directly; the list arrives only through
        // resultReceiver.
        Intent intent = new Intent(getActivity(), RssService.class);
        getActivity().startService(intent);
    }

    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The bar is hidden whether or not items arrived, so a failed download ends with the
            // toast and an empty list.
            progressBar.setVisibility(View.GONE);
            List<RssItem> items = (List<RssItem>)intent.getSerializableExtra("items");
            if(items != null){
                RssAdapter adapter = new RssAdapter(getActivity(), items);
                listView.setAdapter(adapter);
            }else{
                Toast.makeText(getActivity(), "An error occurred while downloading the rss feed.",
                        Toast.LENGTH_LONG).show();
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
        // The adapter is read from the clicked list, so the position indexes the same items shown
        // on screen.
        RssAdapter adapter = (RssAdapter)parent.getAdapter();
        RssItem item = (RssItem)adapter.getItem(position);
        Uri uri = Uri.parse(item.getLink());

        Intent followIntent = new Intent (getContext(), WebViewActivity.class);
        // WebViewActivity gets the flag "0" under "webView" and the link under "url"; the link
        // first goes through Uri.parse and back to a string.
        bundle.putString("webView" , "0");
        bundle.putString("url" , uri.toString());
        followIntent.putExtras(bundle);
        startActivity (followIntent);
        // Runs after startActivity so that the slide animations apply to that transition.
        getActivity().overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter("ACTION_RSS_PARSED");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(resultReceiver, intentFilter);
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(resultReceiver);
    }
}
