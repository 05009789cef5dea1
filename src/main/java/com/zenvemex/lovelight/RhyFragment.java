/*
 * Shows a RippleLayout around a centre image, and tapping the image toggles the ripple animation.
 * The callback is set from the host activity before the views are found, and sendCmd forwards
 * commands to it.
 */
package com.zenvemex.lovelight;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class RhyFragment extends BaseFragment {

    RippleLayout layout;
    ImageView imageview;


    private void initView() {
        layout=(RippleLayout)inflaterView.findViewById(R.id.ripple_layout);
        imageview=(ImageView)inflaterView.findViewById(R.id.centerImage);
        imageview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggles on the layout's own running state, so repeated taps alternate between
                // start and stop.
                if(layout.isRippleAnimationRunning()){
                    layout.stopRippleAnimation();
                }else{
                    layout.startRippleAnimation();
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setCallback(getActivity());
        initView();


    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflaterView = inflater.inflate(R.layout.layout_rhy, container, false);
        return inflaterView;
    }


    @Override
    public void sendCmd(byte[] data){
        getCallback().writeCmd(data);
    }


}
