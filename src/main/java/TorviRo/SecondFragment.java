/*
 * Works like FirstFragment but loads the Second picture addresses. It reuses the first_fragment
 * layout and its firstimage view, and shows the no-connection dialog when the check fails.
 * Otherwise it picks Big on large screens and Small elsewhere, and tries a GIF request. If
 * building that request throws, it falls back to a plain load with the bundled error picture.
 */
package TorviRo;

import OtherClasses.Constants;
import OtherClasses.GlobalFunctions;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.SawtelRab.shoutcast.R;
import com.bumptech.glide.Glide;

public class SecondFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.first_fragment,container,false);

        if (!GlobalFunctions.InternetConnectionDetectionApp(getActivity())) {
            GlobalFunctions.WifishowAlertDialog(getActivity());
        }
        else {
            final ImageView firstImage = (ImageView) rootview.findViewById(R.id.firstimage);

            // Only the exact large size class selects the Big address; extra large screens also
            // take the Small branch.
            if ((getResources().getConfiguration().screenLayout
                    & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
                try {
                    // Should any call in this chain throw, for example Integer.parseInt on a
                    // non-numeric string, control passes to the catch, which issues the plain
                    // request instead.
                    Glide.with(getActivity()).load(Constants.SecondFragmentImageBig).asGif().error(Integer.parseInt(Constants.SecondFragmentImageBig)).into(firstImage);
                } catch (Exception e) {
                    Glide.with(getActivity()).load(Constants.SecondFragmentImageBig).error(R.drawable.error_pic).into(firstImage);
                }
            } else {
                try {
                    Glide.with(getActivity()).load(Constants.SecondFragmentImageSmall).asGif().error(Integer.parseInt(Constants.SecondFragmentImageSmall)).into(firstImage);
                } catch (Exception e) {
                    Glide.with(getActivity()).load(Constants.SecondFragmentImageSmall).error(R.drawable.error_pic).into(firstImage);
                }
            }
        }

        return rootview;
    }
}
