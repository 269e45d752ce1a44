/*
 * Shows the result of one risk assessment: onCreate reads the RiskAssess parcel from the launching
 * intent, runs it through RiskAssessExecute and fills the screen from the returned result. setView
 * must run first, because every display method writes to the views it binds. The percentages, the
 * coloured verdict, four indicator rows and the horizontal positions of three legend markers all
 * come from that one result. On the first creation the result is then saved through
 * RiskAssessDataManager, and the running count is read back from the stored list. An intent
 * without the parcel closes the screen at once.
 */
package com.quarator.emr.android.patient.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarator.emr.android.common.assessment.RiskAssess;
import com.quarator.emr.android.common.assessment.RiskAssessExecute;
import com.quarator.emr.android.common.assessment.RiskAssessResult;
import com.quarator.emr.android.common.dao.entity.RiskAssessEntity;
import com.quarator.emr.android.common.data.RiskAssessDataManager;
import com.quarator.emr.android.common.util.DensityUtil;
import com.quarator.emr.android.common.util.Utils;
import com.quarator.emr.android.patient.common.BaseActivity;
import com.quarator.emr.android.patient.common.RotateTextView;
import com.quarator.emr.patient.android.R;
import com.flurry.android.FlurryAgent;

import java.util.List;
import java.util.Locale;

public class RiskAssessResultActivity extends BaseActivity
{
    private RiskAssess mInput;
    private RiskAssessResult mResult;
    private Button mBackButton;
    private TextView mTVResult;
    /**
     * Shows the running count of stored assessments as coloured "第N次" text, filled by
     * showTotalAssessCount.
     */
    private RotateTextView TVAssessCount;
    private RadioButton mRB_bp_bg;
    private RadioButton mRB_bl_bg;
    private RadioButton mRB_diabetes_bg;
    private RadioButton mRB_bmi_bg;
    private TextView mRB_bp_label;
    private TextView mRB_bl_label;
    private TextView mRB_diabetes_label;
    private TextView mRB_bmi_label;
    private TextView mRB_bp_value;
    private TextView mRB_bp_unit;
    private TextView mRB_bl_value;
    private TextView mRB_diabetes_value;
    private TextView mRB_bmi_value;
    private TextView mViewRiskValue;
    private TextView mViewRiskValueAverage;
    private TextView mViewRiskValueMin;
    /**
     * Marker for the user's own risk: showAssessTitle colours it to match the verdict and
     * setRiskValueLegend moves it horizontally.
     */
    private View mViewRiskLegend;
    private View mViewRiskLegendAverage;
    private View mViewRiskLegendMin;
    private TextView mViewRiskValueLabelLeft;
    private TextView mViewRiskValueLabelRight;
    /**
     * Only the back button's id is handled; a click from any other view falls to the default case
     * and does nothing.
     */
    View.OnClickListener mListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.btnback:
                {
                    back();
                    break;
                }
                default:
                {
                    break;
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_riskassess_result);

        mBackButton = (Button) this.findViewById(R.id.btnback);
        mBackButton.setOnClickListener(mListener);
        // The views must be bound here, before setAssessResult uses the fields; moving this call
        // later would leave them null when the result is shown.
        setView();
        mInput = getRiskAssessData();
        // A missing extra gives null, and the screen closes without showing, storing or counting
        // anything.
        if (mInput != null)
        {
            RiskAssessExecute riskAssess = new RiskAssessExecute();
            mResult = riskAssess.Assess(mInput);
            setAssessResult(mResult);
            // The result is stored only after it has been shown, and only on the first creation:
            // a screen recreated (after a rotation) shows the one already stored. The count shown
            // next reads the stored list, so this call must stay before showTotalAssessCount.
            if (savedInstanceState == null)
            {
                RiskAssessDataManager.getInstance(RiskAssessResultActivity.this).AddRiskAssess(mResult);
            }
            showTotalAssessCount();
        }
        else
        {
            this.finish();
        }
    }

    /**
     * 从Intent中获取评估数据
     *
     * @return 评估数据，没有时为null
     */
    private RiskAssess getRiskAssessData()
    {
        // getParcelableExtra returns null when the key is absent, which onCreate treats as
        // "nothing to show"; a parcel of another type under this key would fail the cast.
        return (RiskAssess) getIntent().getParcelableExtra("RiskAssessData");
    }

    /**
     * 设置默认组件属性
     */
    private void setView()
    {
        mTVResult = (TextView) findViewById(R.id.risk_assess_result);
        TVAssessCount = (RotateTextView) findViewById(R.id.risk_assess_count);
        mRB_bp_bg = (RadioButton) findViewById(R.id.risk_assess_result_bp_bg);
        mRB_bp_label = (TextView) findViewById(R.id.risk_assess_result_bp_label);
        mRB_bp_value = (TextView) findViewById(R.id.risk_assess_result_bp_value);
        mRB_bp_unit = (TextView) findViewById(R.id.risk_assess_result_bp_unit);
        mRB_bl_bg = (RadioButton) findViewById(R.id.risk_assess_result_bl_bg);
        mRB_bl_label = (TextView) findViewById(R.id.risk_assess_result_bl_label);
        mRB_bl_value = (TextView) findViewById(R.id.risk_assess_result_bl_value);
        mRB_diabetes_bg = (RadioButton) findViewById(R.id.risk_assess_result_diabetes_bg);
        mRB_diabetes_label = (TextView) findViewById(R.id.risk_assess_result_diabetes_label);
        mRB_diabetes_value = (TextView) findViewById(R.id.risk_assess_result_diabetes_value);
        mRB_bmi_bg = (RadioButton) findViewById(R.id.risk_assess_result_bmi_bg);
        mRB_bmi_label = (TextView) findViewById(R.id.risk_assess_result_bmi_label);
        mRB_bmi_value = (TextView) findViewById(R.id.risk_assess_result_bmi_value);
        mViewRiskValue = (TextView) findViewById(R.id.risk_value);
        mViewRiskValueAverage = (TextView) findViewById(R.id.risk_average_value);
        mViewRiskValueMin = (TextView) findViewById(R.id.risk_min_value);
        mViewRiskLegend = findViewById(R.id.risk_legend);
        mViewRiskLegendAverage = findViewById(R.id.risk_average_legend);
        mViewRiskLegendMin = findViewById(R.id.risk_min_legend);
        mViewRiskValueLabelLeft = (TextView) findViewById(R.id.tv_risk_value_lable_left);
        mViewRiskValueLabelRight = (TextView) findViewById(R.id.tv_risk_value_lable_right);
    }

    /**
     * 将float型数据转换成小数点后一位并转成String型
     *
     * @param old
     * @return
     */
    private String convertString(float old)
    {
        // Rounds to one decimal in the device locale, so 12.345 gives "12.3", or "12,3" where a
        // comma is the decimal separator.
        return String.format(Locale.getDefault(), "%1$.1f", old);
    }

    /**
     * 设置评估结果，参数设置后名称显示亮色
     *
     * @param result
     */
    private void setAssessResult(RiskAssessResult result)
    {
        //显示风险值,单位是%
        mViewRiskValue.setText(convertString(result.getAbsoluteRiskValue()) + "%");
        mViewRiskValueAverage.setText(convertString(result.getAverageRiskValue()) + "%");
        mViewRiskValueMin.setText(convertString(result.getMinRiskValue()) + "%");
        // Uses the raw floats, not the rounded text, so marker positions are not affected by the
        // one-decimal display.
        setRiskValueLegend(result.getAbsoluteRiskValue(), result.getAverageRiskValue(), result.getMinRiskValue());
        showAssessTitle(result.getRiskSuggestion());
        // Each indicator row is flagged from one field: a non-empty blood pressure type, a
        // non-empty blood lipid list, a non-empty diabetes type, or a BMI type other than the
        // exact normal text.
        showAssessBP(!result.getBloodPressureType().equals(""), result.getSP(), result.getDP());
        List<String> bloodLipidType = result.getBloodLipidType();
        showAssessBL(bloodLipidType.size() > 0);
        showAssessDiabetes(!result.getDiabetesType().equals(""), result.getFBS());
        showAssessBMI(result.getBMIType());
    }

    /**
     * 判断result属于什么风险范围（低、中、高），显示字体的颜色设置
     *
     * @param result
     */
    private void showAssessTitle(String result)
    {
        // Only the exact low- and medium-risk texts get their own style; any other suggestion,
        // including an empty one, falls to the high-risk branch. The user's legend marker always
        // takes the same colour as the verdict text.
        if (result.equals("低危"))
        {
            mTVResult.setText("您属于低危人群");
            mTVResult.setTextColor(Color.parseColor("#84caab"));
            mTVResult.setBackgroundResource(R.drawable.icon_risk_assess_result_low);
            mViewRiskLegend.setBackgroundColor(Color.parseColor("#84caab"));
        }
        else if (result.equals("中危"))
        {
            mTVResult.setText("您属于中危人群");
            mTVResult.setTextColor(Color.parseColor("#ffc844"));
            mTVResult.setBackgroundResource(R.drawable.icon_risk_assess_result_middle);
            mViewRiskLegend.setBackgroundColor(Color.parseColor("#ffc844"));
        }
        else
        {
            mTVResult.setText("您属于高危人群");
            mTVResult.setTextColor(Color.parseColor("#f88b97"));
            mTVResult.setBackgroundResource(R.drawable.icon_risk_assess_result_high);
            mViewRiskLegend.setBackgroundColor(Color.parseColor("#f88b97"));
        }
    }

    private void showAssessBP(boolean result, int sp, int dp)
    {
        // A flagged row is checked and its texts turn pink (#f78d95); an unflagged row stays
        // unchecked and green (#84caab). The value shows systolic/diastolic either way, e.g. 140
        // and 90 give "140/90".
        mRB_bp_bg.setChecked(result);
        mRB_bp_label.setTextColor(result ? Color.parseColor("#f78d95") : Color.parseColor("#84caab"));
        mRB_bp_value.setTextColor(result ? Color.parseColor("#f78d95") : Color.parseColor("#84caab"));
        mRB_bp_unit.setTextColor(result ? Color.parseColor("#f78d95") : Color.parseColor("#84caab"));
        mRB_bp_value.setText(Utils.int2str(sp) + "/" + Utils.int2str(dp));
    }

    private void showAssessBL(boolean result)
    {
        mRB_bl_bg.setChecked(result);
        mRB_bl_label.setTextColor(result ? Color.parseColor("#f78d95") : Color.parseColor("#84caab"));
        mRB_bl_value.setTextColor(result ? Color.parseColor("#f78d95") : Color.parseColor("#84caab"));
        // The lipid row shows only an abnormal or normal label; the list's entries are used just
        // for its size.
        mRB_bl_value.setText((result ? "异常" : "正常"));
    }

    private void showAssessDiabetes(boolean result, float FBS)
    {
        mRB_diabetes_bg.setChecked(result);
        mRB_diabetes_label.setTextColor(result ? Color.parseColor("#f78d95") : Color.parseColor("#84caab"));
        mRB_diabetes_value.setTextColor(result ? Color.parseColor("#f78d95") : Color.parseColor("#84caab"));
        mRB_diabetes_value.setText((result ? "糖尿病" : "正常"));
    }

    private void showAssessBMI(String BMIType)
    {
        // The BMI type text itself is displayed, so the label and the flag both come from the same
        // string.
        mRB_bmi_bg.setChecked(!BMIType.equals("正常"));
        mRB_bmi_label.setTextColor(!BMIType.equals("正常") ? Color.parseColor("#f78d95") :
                                   Color.parseColor("#84caab"));
        mRB_bmi_value.setTextColor(!BMIType.equals("正常") ? Color.parseColor("#f78d95") :
                                   Color.parseColor("#84caab"));
        mRB_bmi_value.setText(BMIType);
    }

    /**
     * Positions the average and user-risk markers by left margin, using the minimum marker's left
     * margin, top margin and width as the scale; both moved markers reuse its top margin so they
     * stay on its row.
     */
    private void setRiskValueLegend(float riskValue, float averageValue, float minValue)
    {
        RelativeLayout.LayoutParams paramsMinValue = (RelativeLayout.LayoutParams) mViewRiskLegendMin
                .getLayoutParams();
        int marginLeftMin = paramsMinValue.leftMargin;
        int marginTop = paramsMinValue.topMargin;
        int screenWidth = DensityUtil.getScreenWidth(this.getApplicationContext());
        // Distance the marker's left edge can travel: screen width less the minimum marker's left
        // margin on both sides and its own width. For example, screen 1080, margin 30, width 20
        // gives 1080 − 60 − 20 = 1000.
        int availableWidth = screenWidth - marginLeftMin * 2 - paramsMinValue.width;
        int marginLeftAverage, marginLeftValue;
        if (riskValue <= averageValue)
        {
            // At or below average the average marker sits at the far right, and the risk marker is
            // placed linearly between minimum and average: min 2, avg 10, risk 6 gives 30 + 1000 ×
            // 4 / 8 = 530.
            marginLeftAverage = marginLeftMin + availableWidth;
            marginLeftValue = (int) (marginLeftMin + availableWidth * (riskValue - minValue) /
                                     (averageValue - minValue));
            // Which of the two labels is visible depends only on whether the risk is above the
            // average.
            mViewRiskValueLabelLeft.setVisibility(View.GONE);
            mViewRiskValueLabelRight.setVisibility(View.VISIBLE);
        }
        else
        {
            mViewRiskValueLabelLeft.setVisibility(View.VISIBLE);
            mViewRiskValueLabelRight.setVisibility(View.GONE);
            // Above average the average marker moves to the middle, and the right half stands for
            // the range from average up to average plus (average − minimum).
            marginLeftAverage = marginLeftMin + availableWidth / 2;
            // With min 2 and avg 10 this bound is 18, so any risk of 18 or more pins the marker at
            // the right end, 30 + 1000 = 1030.
            if (riskValue >= minValue + 2 * (averageValue - minValue))
            {
                marginLeftValue = marginLeftMin + availableWidth;
            }
            else
            {
                // availableWidth / 2 is integer division before the float multiply. For example,
                // min 2, avg 10, risk 14 → 530 + 500*4/8 = 780.
                marginLeftValue = (int) (marginLeftAverage + availableWidth / 2 * (riskValue - averageValue) /
                                         (averageValue - minValue));
            }
        }
        ((RelativeLayout.LayoutParams) mViewRiskLegendAverage
                .getLayoutParams()).setMargins(marginLeftAverage, marginTop, 0, 0);
        ((RelativeLayout.LayoutParams) mViewRiskLegend.getLayoutParams())
                .setMargins(marginLeftValue, marginTop, 0, 0);
    }

    /**
     * 显示总次数
     */
    private void showTotalAssessCount()
    {
        // Counts every stored assessment, including the one saved in onCreate on first creation,
        // so the first result ever shows 第1次 and a recreated screen shows the same number again.
        List<RiskAssessEntity> assessmentList = RiskAssessDataManager.getInstance(this).FetchAllRiskAssess();

        int count = assessmentList.size();
        String countStr = Utils.int2str(count);
        // For count 12 the text is "第12次", four characters: blue over 0–1, red over the digits
        // 1–3, blue over 3–4.
        String content = "第" + countStr + "次";
        SpannableStringBuilder builder = new SpannableStringBuilder(content);
        ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.parseColor("#f78d95"));
        ForegroundColorSpan blueSpan = new ForegroundColorSpan(Color.parseColor("#489dd7"));
        // "第" is blue.
        builder.setSpan(blueSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(redSpan, 1, countStr.length() + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        // "次" is blue too; a span object marks one range, so it gets its own.
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#489dd7")), countStr.length() + 1, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        TVAssessCount.setText(builder);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    /**
     * 返回
     */
    protected void back()
    {
        // Closes this screen and returns to whatever screen is beneath it.
        finish();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Each onStart opens an analytics session and logs the result-screen event, so coming back
        // to this screen logs the event again; onStop ends the session.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
        FlurryAgent.logEvent("启动评估结果");
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }
}
