/*
 * Builds a MaterialHeader for a PtrClassicFrameLayout, coloured from the refresh_colors array and
 * padded 20dp above and below, then installs it as the frame's header.
 */
package com.solvelix.trainee.helper;

import android.content.Context;

import com.mivolia.base.utils.DensityUtils;
import com.solvelix.trainee.ph.R;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.header.MaterialHeader;

public class RefreshHeaderHelper {

    public static void attachHeader(Context context,PtrClassicFrameLayout ptrFrame){
        MaterialHeader header = new MaterialHeader(context);
        header.setPtrFrameLayout(ptrFrame);
        header.setColorSchemeColors(context.getResources().getIntArray(R.array.refresh_colors));

        // The header spans the full width and is as tall as its content.
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(PtrFrameLayout.LayoutParams.MATCH_PARENT, PtrFrameLayout.LayoutParams.WRAP_CONTENT));
        // The padding is given in dp and converted to pixels, so the space scales with screen
        // density.
        header.setPadding(0, DensityUtils.dp2px(context, 20.0F), 0, DensityUtils.dp2px(context, 20.0F));

        ptrFrame.setHeaderView(header);
        // Registering the header as a UI handler lets it receive the frame's pull and refresh
        // events. setHeaderView alone only places it.
        ptrFrame.addPtrUIHandler(header);
    }
}
