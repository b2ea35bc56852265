/*
 * Shows a full-screen survey with up to five radio-button answers and posts the chosen option to
 * the server. The constructor loads the layout and fills the views from the Survey and from the
 * station selected in BaseApplication. The answer button builds a JSON:API-style body and sends it
 * through a Retrofit call authorised with the stored user token. Declining, a finished request and
 * a cancel all close through the overridden dismiss(), which then tells the SurveyListener.
 */
package br.com.selvevel.smartradio;

import android.app.Dialog;
import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import br.com.selvevel.smartradio.api.APIServiceBuilder;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SurveyDialog extends Dialog {

    TextView mTextViewTop, mTextViewTitle;
    RadioGroup mRadioGroupAnswer;
    RadioButton mRadioButtonAnswer1, mRadioButtonAnswer2, mRadioButtonAnswer3, mRadioButtonAnswer4,
            mRadioButtonAnswer5;
    Button mButtonAnswer, mButtonNotNow;

    /**
     * Used only to reach the default SharedPreferences for the user token when posting.
     */
    Context mContext;
    Survey mSurvey;

    /**
     * Must be non-null: dismiss() calls it unconditionally after closing the dialog.
     */
    SurveyListener mSurveyListener;

    public SurveyDialog(Context context, Survey survey, SurveyListener surveyListener) {
        // The NoActionBar device theme makes the dialog cover the screen; setContentView must run
        // before configurarViews, whose findViewById calls would otherwise find no views and
        // return null.
        super(context, android.R.style.Theme_DeviceDefault_Light_NoActionBar);
        setContentView(R.layout.survey_dialog);

        mContext = context;
        mSurvey = survey;
        mSurveyListener = surveyListener;
        configurarViews();
    }

    private void configurarViews() {
        mTextViewTop = findViewById(R.id.text_view_survey_top);
        // Reads shared static state, so BaseApplication.emissoraSelecionada must be set before
        // this dialog is built.
        mTextViewTop.setText("A " + BaseApplication.emissoraSelecionada.name + " quer saber...");
        mTextViewTitle = findViewById(R.id.text_view_survey_title);
        mTextViewTitle.setText(mSurvey.title);

        mRadioGroupAnswer = findViewById(R.id.radio_group_answer);

        mRadioButtonAnswer1 = findViewById(R.id.radio_button_answer_1);
        mRadioButtonAnswer2 = findViewById(R.id.radio_button_answer_2);
        mRadioButtonAnswer3 = findViewById(R.id.radio_button_answer_3);
        mRadioButtonAnswer4 = findViewById(R.id.radio_button_answer_4);
        mRadioButtonAnswer5 = findViewById(R.id.radio_button_answer_5);

        int sizeAnswers = mSurvey.surveyOptionsArray.size();
        // Only counts 2 to 5 are handled; any other count leaves all five buttons visible with
        // their layout text. Unused buttons are hidden rather than removed, so child indexes stay
        // aligned with option indexes; a visible button past the options has none.
        switch (sizeAnswers){
            case 2:
                mRadioButtonAnswer1.setText(mSurvey.surveyOptionsArray.get(0).title);
                mRadioButtonAnswer2.setText(mSurvey.surveyOptionsArray.get(1).title);
                mRadioButtonAnswer3.setVisibility(View.GONE);
                mRadioButtonAnswer4.setVisibility(View.GONE);
                mRadioButtonAnswer5.setVisibility(View.GONE);
                break;
            case 3:
                mRadioButtonAnswer1.setText(mSurvey.surveyOptionsArray.get(0).title);
                mRadioButtonAnswer2.setText(mSurvey.surveyOptionsArray.get(1).title);
                mRadioButtonAnswer3.setText(mSurvey.surveyOptionsArray.get(2).title);
                mRadioButtonAnswer4.setVisibility(View.GONE);
                mRadioButtonAnswer5.setVisibility(View.GONE);
                break;
            case 4:
                mRadioButtonAnswer1.setText(mSurvey.surveyOptionsArray.get(0).title);
                mRadioButtonAnswer2.setText(mSurvey.surveyOptionsArray.get(1).title);
                mRadioButtonAnswer3.setText(mSurvey.surveyOptionsArray.get(2).title);
                mRadioButtonAnswer4.setText(mSurvey.surveyOptionsArray.get(3).title);
                mRadioButtonAnswer5.setVisibility(View.GONE);
                break;
            case 5:
                mRadioButtonAnswer1.setText(mSurvey.surveyOptionsArray.get(0).title);
                mRadioButtonAnswer2.setText(mSurvey.surveyOptionsArray.get(1).title);
                mRadioButtonAnswer3.setText(mSurvey.surveyOptionsArray.get(2).title);
                mRadioButtonAnswer4.setText(mSurvey.surveyOptionsArray.get(3).title);
                mRadioButtonAnswer5.setText(mSurvey.surveyOptionsArray.get(4).title);
                break;
        }

        mButtonAnswer = findViewById(R.id.button_answer_survey);
        mButtonAnswer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postAnswer();
            }
        });

        mButtonNotNow = findViewById(R.id.button_not_now);
        mButtonNotNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining only closes the dialog; the overridden dismiss() still notifies the
                // listener.
                dismiss();
            }
        });
    }

    /**
     * Builds data → {type "survey-answers", relationships → {survey → data → {id, "surveys"},
     * survey-option → data → {id, "survey-options"}}}, each relationship wrapping its id and type
     * in its own data object, then posts it asynchronously.
     */
    public void postAnswer() {
        JsonObject dataObject = new JsonObject();

        dataObject.addProperty("type", "survey-answers");

        JsonObject dataRelationships = new JsonObject();

        JsonObject relationshipsSurvey = new JsonObject();

        JsonObject relationshipSurvey = new JsonObject();
        relationshipSurvey.addProperty("id", mSurvey.id);
        relationshipSurvey.addProperty("type", "surveys");

        relationshipsSurvey.add("data", relationshipSurvey);

        dataRelationships.add("survey", relationshipsSurvey);

        JsonObject relationshipsSurveyOption = new JsonObject();

        JsonObject relationshipSurveyOption = new JsonObject();
        // Resolved at click time from the checked button; 0 when no checked button maps to an
        // option.
        relationshipSurveyOption.addProperty("id", getSelectedOptionId());
        relationshipSurveyOption.addProperty("type", "survey-options");

        relationshipsSurveyOption.add("data", relationshipSurveyOption);

        dataRelationships.add("survey-option", relationshipsSurveyOption);

        dataObject.add("relationships", dataRelationships);

        JsonObject surveyAnswer = new JsonObject();
        surveyAnswer.add("data", dataObject);

        // The token comes from the "userToken" preference, or an empty string when it was never
        // stored; a new service is built for every post.
        SurveyService surveyService = APIServiceBuilder.createProfileService(SurveyService.class, PreferenceManager.getDefaultSharedPreferences(mContext).getString("userToken", ""));
        Call<JsonObject> postAnswerCall = surveyService.postSurveyAnswer(surveyAnswer);

        // Success and failure both close the dialog and neither reads the response, so the
        // listener gets the same signal whatever the outcome.
        postAnswerCall.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                dismiss();
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                dismiss();
            }
        });
    }

    int getSelectedOptionId() {
        int id = mRadioGroupAnswer.getCheckedRadioButtonId();
        View radioButton = mRadioGroupAnswer.findViewById(id);
        // The child index of the checked button is used as the index into surveyOptionsArray, so
        // the group must hold only the five answer buttons, in option order. With nothing checked
        // the index is -1, or past the options for a button left visible, and option id 0 is sent.
        int radioIndex = mRadioGroupAnswer.indexOfChild(radioButton);
        if (radioIndex == -1 || radioIndex >= mSurvey.surveyOptionsArray.size()) return 0;
        // Example: checking the third button gives child index 2, so surveyOptionsArray.get(2).id
        // is sent.
        return mSurvey.surveyOptionsArray.get(radioIndex).id;
    }

    @Override
    public void dismiss() {
        // Closes first, then notifies; Dialog.cancel() also ends in dismiss(), so the back key
        // reaches the listener too.
        super.dismiss();
        mSurveyListener.onSurveyDismissed();
    }

    /**
     * Implemented by whoever shows the dialog; called once for every dismiss() call.
     */
    public interface SurveyListener {
        void onSurveyDismissed();
    }
}
