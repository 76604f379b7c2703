/*
 * Shows a three-button rating prompt as a DialogFragment and turns the presenter's button
 * callbacks into actions. Each button hands the choice to the presenter and then dismisses the
 * dialog, and a cancel is passed on to the presenter as well. The presenter is created with this
 * fragment as its listener, so it calls back into handleIntent to start the store intent. Starting
 * that intent needs the hosting activity captured in onAttach.
 */
package com.sollavo.v2.rating;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;

import com.sollavo.core.utils.Logger;

public class RatingDialog  extends DialogFragment implements RatingPresenter.RatingDialogClickListener {

    /**
     * Set only when the fragment is attached to an AppCompatActivity; while it is null,
     * handleIntent drops the intent without starting anything.
     */
    AppCompatActivity parentActivity;
    RatingPresenter ratingPresenter = new RatingPresenter(this);

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The presenter builds the AlertDialog, and the fragment shows it as its own dialog.
        return ratingPresenter.createDialog(getContext());
    }

    @Override
    public void onRateButtonClicked(DialogInterface dialogInterface) {
        // The presenter updates the model, builds the store intent and calls back into
        // handleIntent, all before the dismiss below.
        ratingPresenter.createRateIntent(getContext());
        dialogInterface.dismiss();
    }

    @Override
    public void onLaterButtonClick(DialogInterface dialogInterface) {
        // Later passes false and never passes true to scheduleNextLaunch, which hands the flag
        // straight to the model's updateRating.
        ratingPresenter.scheduleNextLaunch(false);
        dialogInterface.dismiss();
    }

    @Override
    public void onNeverButtonClick(DialogInterface dialogInterface) {
        ratingPresenter.scheduleNextLaunch(true);
        dialogInterface.dismiss();
    }

    @Override
    public void handleIntent(Intent intent) {
        Logger.logD("RatingDialog: Handling intent");
        if(parentActivity!=null)
            parentActivity.startActivity(intent);
    }

    /**
     * The DialogFragment takes over its dialog's cancel listener, so the cancel goes on to the
     * presenter here.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        ratingPresenter.onCancel(dialog);
    }

    public boolean canShowRatingDialog(){
        return ratingPresenter.canShowDialog();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof AppCompatActivity){
            this.parentActivity = (AppCompatActivity) context ;
        }
    }
}
