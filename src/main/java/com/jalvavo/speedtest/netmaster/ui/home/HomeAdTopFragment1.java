/*
 * First home top page, which shows the current connection as artwork. onCreateView inflates the
 * layout, caches the text and picture views, saves the right picture's inflated end margin, then
 * applies backgrounds for the current network state. Afterwards updateRightPicture can hide the
 * left picture and redraw only the right one. It restores the saved margin first, so only the
 * Wi-Fi state ends up with the 16dp margin. Both methods branch on the same three signal-level
 * states from WifiUtils.
 */
package com.jalvavo.speedtest.netmaster.ui.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvavo.speedtest.netmaster.R;
import com.jalvavo.speedtest.netmaster.utils.NetworkUtils;
import com.jalvavo.speedtest.netmaster.utils.ScreenUtils;
import com.jalvavo.speedtest.netmaster.utils.WifiUtils;
import com.jalvavo.speedtest.netmaster.log.AppLogger;

public class HomeAdTopFragment1 extends Fragment {

    TextView        singleTypeText;
    TextView        uploadText;
    TextView        downloadText;
    View            leftPicture;
    View            rightPicture;
    /**
     * End margin of rightPicture as inflated from the layout; updateRightPicture resets to this
     * value before choosing a state.
     */
    int             rightPictureEndMargin;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppLogger.log("fucMain","FunTop1Fragment onCreate ");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        AppLogger.log("fucMain","FunTop1Fragment onCreateView ");

        // Inflated with no parent, so the layout root's own layout parameters are not applied.
        View view = inflater.inflate(R.layout.home_ad_top_frag1,null);

        singleTypeText  = (TextView)view.findViewById(R.id.single_type);
        uploadText = (TextView)view.findViewById(R.id.connection_data_upload);
        downloadText = (TextView)view.findViewById(R.id.connection_data_download);
        leftPicture = view.findViewById(R.id.main_pic_left);
        rightPicture = view.findViewById(R.id.main_pic_right);
        // Read before applyBackgrounds, which sets a 16dp margin in the Wi-Fi state; reading it
        // afterwards would save 16dp instead of the layout's value.
        rightPictureEndMargin = ((ConstraintLayout.LayoutParams)rightPicture.getLayoutParams()).rightMargin;

        // leftPicture and rightPicture must both exist in the layout, because applyBackgrounds
        // uses them without null checks.
        applyBackgrounds();

        return view;
    }



    @Override
    public void onStart() {
        super.onStart();

    }



    public void updateRightPicture(){
        // Does nothing until onCreateView has found both pictures.
        if(leftPicture != null && rightPicture != null){
            // The left picture is hidden in every state, whereas applyBackgrounds gives it a
            // state-specific background.
            leftPicture.setVisibility(View.GONE);
            ConstraintLayout.LayoutParams resetParams =(ConstraintLayout.LayoutParams)rightPicture.getLayoutParams();
            resetParams.rightMargin = rightPictureEndMargin;
            rightPicture.setLayoutParams(resetParams);
            // 99: offline, 0: wifi, otherwise mobile data
            if(WifiUtils.getInstance().getSignalLevel() == 99){
                rightPicture.setBackgroundResource(R.drawable.off_line_pic);
            }else{
                if(WifiUtils.getInstance().getSignalLevel() == 0){
                    rightPicture.setBackgroundResource(R.drawable.wifi_on_pic);
                    // The cast requires rightPicture's parent to be a ConstraintLayout. Only the
                    // wifi state sets the 16dp end margin; the other states restore the layout's
                    // original end margin.
                    ConstraintLayout.LayoutParams params =(ConstraintLayout.LayoutParams)rightPicture.getLayoutParams();
                    params.setMargins(0,0,ScreenUtils.dpToPx(16.0F),0);
                    rightPicture.setLayoutParams(params);
                }else{
                    rightPicture.setBackgroundResource(R.drawable.data_on_pic);
                }
            }

        }
    }

    public void applyBackgrounds(){

        NetworkUtils.showNetworkType(singleTypeText);

        if(WifiUtils.getInstance().getSignalLevel() == 99){
            leftPicture.setBackgroundResource(R.drawable.off_line_left);
            rightPicture.setBackgroundResource(R.drawable.off_line_pic);
            // Only the offline state writes these texts; in the other states they keep whatever
            // was there before.
            uploadText.setText(R.string.wifi_no_data);
            downloadText.setText(R.string.wifi_no_data);
        }else{
            if(WifiUtils.getInstance().getSignalLevel() == 0){
                leftPicture.setBackgroundResource(R.drawable.wifi_on_left);
                rightPicture.setBackgroundResource(R.drawable.wifi_on_pic);
                ConstraintLayout.LayoutParams params =(ConstraintLayout.LayoutParams)rightPicture.getLayoutParams();
                // The same 16dp end margin that updateRightPicture sets for Wi-Fi; the mobile
                // branch leaves the inflated margin unchanged.
                params.setMargins(0,0, ScreenUtils.dpToPx(16.0F),0);
                rightPicture.setLayoutParams(params);
            }else{
                leftPicture.setBackgroundResource(R.drawable.data_on_left);
                rightPicture.setBackgroundResource(R.drawable.data_on_pic);

            }
        }

    }

}
