/*
 * Shows one remote picture full-screen, or shows the no-connection dialog instead when the
 * connectivity check fails. With a connection, it loads the Big picture address on large screens
 * and the Small one otherwise. It first tries the address as an animated GIF. If building that
 * request throws, it loads the address as a plain image with a bundled error picture.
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

public class FirstFragment extends Fragment  {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootview = inflater.inflate(R.layout.first_fragment, container, false);

        if (!GlobalFunctions.InternetConnectionDetectionApp(getActivity())) {
            GlobalFunctions.WifishowAlertDialog(getActivity());
        }
        else {
            ImageView FirstImage = (ImageView) rootview.findViewById(R.id.firstimage);
            // Only the exact large size class takes the Big address; small, normal and extra large
            // screens fall to the Small branch.
            if ((getResources().getConfiguration().screenLayout
                    & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
                try {
                    // If any call in this chain throws, such as Integer.parseInt on a non-numeric
                    // string, nothing is loaded here and the catch makes the request instead.
                    Glide.with(getActivity()).load(Constants.FirstFragmentImageBig).asGif().error(Integer.parseInt(Constants.FirstFragmentImageBig)).into(FirstImage);
                } catch (Exception e) {
                    Glide.with(getActivity()).load(Constants.FirstFragmentImageBig).error(R.drawable.error_pic).into(FirstImage);
                }
            } else {
                try {
                    Glide.with(getActivity()).load(Constants.FirstFragmentImageSmall).asGif().error(Integer.parseInt(Constants.FirstFragmentImageSmall)).into(FirstImage);
                } catch (Exception e) {
                    Glide.with(getActivity()).load(Constants.FirstFragmentImageSmall).error(R.drawable.error_pic).into(FirstImage);
                }
            }
        }
            return rootview;
    }

}
