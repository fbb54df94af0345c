/*
 * Handles the send button of RateApp's feedback form. It plays the shared click sound when
 * allowed. If an opinion was typed, it starts a DislikeThread with the opinion and email and swaps
 * the form for a thank-you line; otherwise it writes a prompt into statusText. It reads fields
 * that showFeedbackForm creates.
 */
package ar.com.daldatix.simplealarm;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

final class FeedbackSubmitListener implements View.OnClickListener
{
    final RateApp app;

    FeedbackSubmitListener(final RateApp rateApp)
    {
        app = rateApp;
    }

    @Override
    public final void onClick(View view)
    {
        try
        {
            if (app.player != null && app.soundEnabled)
            {
                app.player.start();
            }
        }
        catch (Exception e)
        {

        }

        try
        {
            String opinion = app.opinionInput.getText().toString();
            String email = app.emailInput.getText().toString();
            // Only a zero-length opinion is refused; the email may be empty, and an opinion of
            // only spaces still passes.
            if (opinion.length() > 0)
            {
                new DislikeThread(app, opinion, email).start();
                // Removing every child replaces the whole form, send button included, so the same
                // opinion cannot be sent twice from it.
                app.contentLayout.removeAllViews();

                TextView thanksText = new TextView(app.getApplicationContext());
                thanksText.setText(R.string.dislikeThanks);
                // The pixel dimension is divided by density to get the unit setTextSize expects,
                // as elsewhere in RateApp.
                thanksText.setTextSize(app.getResources().getDimension(R.dimen.textSizeSmall)
                        / app.density);
                thanksText.setGravity(Gravity.CENTER);
                thanksText.setTextColor(Color.WHITE);
                thanksText.setTextAppearance(app.getApplicationContext(), R.style.boldText);
                thanksText.setPadding(0, (int)(app.density *10), 0, (int) (app.density *10));
                app.contentLayout.addView(thanksText);
            }
            else
            {
                app.statusText.setText(R.string.noOpinion);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
