/*
 * Builds the rating AlertDialog from the model's texts, routes its button clicks and its cancel,
 * and records each outcome in the model. Clicks are mapped by button to the listener's rate, later
 * and never callbacks. The listener then calls back into createRateIntent or scheduleNextLaunch,
 * and the resulting store intent is handed back to the listener to start.
 */
package com.sollavo.v2.rating;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

public class RatingPresenter implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener{

    RatingDialogClickListener listener;
    RatingModel ratingModel;

    public RatingPresenter(RatingDialogClickListener listener) {
        this.listener = listener;
        this.ratingModel = new RatingModel();
    }

    public AlertDialog createDialog(Context context){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(ratingModel.getRatingTitle())
                .setMessage(ratingModel.getRatingMessage())
                .setPositiveButton(ratingModel.getRateButtonTitle(), this)
                .setNegativeButton(ratingModel.getNeverButtonTitle(), this)
                .setNeutralButton(ratingModel.getLaterButtonTitle(), this)
                .setOnCancelListener(this);
        // The dialog is only built here; the caller shows it.
        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Positive is rate, negative is never and neutral is later, matching the buttons set in
        // createDialog; any other value is ignored.
        switch (which){
            case AlertDialog.BUTTON_NEGATIVE:
                listener.onNeverButtonClick(dialog);
                break;
            case AlertDialog.BUTTON_NEUTRAL:
                listener.onLaterButtonClick(dialog);
                break;
            case AlertDialog.BUTTON_POSITIVE:
                listener.onRateButtonClicked(dialog);
                break;
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        ratingModel.updateRating(false);
    }

    public void createRateIntent(Context context){
        // The model gets true before the intent is built, whether or not the listener is later
        // able to start the intent.
        ratingModel.updateRating(true);
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        // When no installed app handles the market scheme, a web store link for the same package
        // is used instead; the flags added above are not copied to this fallback intent.
        if (goToMarket.resolveActivity(context.getPackageManager()) == null) {
            goToMarket = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName()));
        }
        listener.handleIntent(goToMarket);
    }

    public void scheduleNextLaunch(boolean dontAskAgain){
        ratingModel.updateRating(dontAskAgain);
    }

    public boolean canShowDialog(){
        return ratingModel.canShowRatingDialog();
    }

    public interface RatingDialogClickListener{
        void onRateButtonClicked(DialogInterface dialogInterface);
        void onLaterButtonClick(DialogInterface dialogInterface);
        void onNeverButtonClick(DialogInterface dialogInterface);
        void handleIntent(Intent intent);
    }


}
