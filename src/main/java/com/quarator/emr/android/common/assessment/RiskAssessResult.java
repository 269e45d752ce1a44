/*
 * Turns the measurements inherited from RiskAssess into display text for a health risk report: a
 * BMI category with target weight, a diabetes category, a risk tier, blood pressure targets and
 * advice, and blood lipid findings, targets and treatment advice. Each getter reads the shared
 * fields afresh, so results follow whatever values the object holds at call time. The diabetes
 * category feeds the blood pressure and lipid targets. The risk-tier thresholds on
 * absoluteRiskValue (below 5, 5 to 10, above 10) recur across several methods.
 */
package com.quarator.emr.android.common.assessment;

import java.util.ArrayList;
import java.util.List;

public class RiskAssessResult extends RiskAssess {

    /**
     * Wraps an existing assessment so the report getters can run on its values.
     */
    public RiskAssessResult(RiskAssess data) {
        super(data);
    }

    public RiskAssessResult() {
    }

    public String getBMIType() {
        String value = "";
        float bmi = getBMI();

        // Bands are half-open, so a BMI of exactly 24 counts as overweight, not normal; a NaN BMI
        // matches no band and yields an empty string.
        if (bmi < 18.5) {
            value = "偏瘦";
        } else if (bmi >= 18.5 && bmi < 24f) {
            value = "正常";
        } else if (bmi >= 24f && bmi < 28f) {
            value = "超重";
        } else if (bmi >= 28f) {
            value = "肥胖";
        }
        return value;
    }

    public float getTargetWeight() {
        float value = 0;
        float bmi = getBMI();

        if (bmi < 18.5) {
            // Height squared over 10000 turns centimetres into square metres; for height 170 that
            // is 2.89, so the target is 18.5 × 2.89 ≈ 53.5 kg.
            value = 18.5f * (height * height / 10000f);
        } else if (bmi >= 18.5 && bmi < 24f) {
            value = weight;
        } else {
            // Overweight and obese share the 23.9 ceiling: height 170 gives 23.9 × 2.89 ≈ 69.1 kg.
            // This else also catches a NaN BMI.
            value = 23.9f * (height * height / 10000f);
        }
        return value;
    }

    public float getDiffWeight() {
        // Stays 0 in the normal band, whose branch is empty; otherwise it is the gap between
        // weight and the same boundary weights getTargetWeight uses.
        float value = 0;
        float bmi = getBMI();

        if (bmi < 18.5) {
            value = 18.5f * (height * height / 10000f) - weight;
        } else if (bmi >= 18.5 && bmi < 24f) {

        } else {
            value = weight - 23.9f * (height * height / 10000f);
        }
        return value;
    }

    public String getBMISuggestion() {
        String value = "";
        float bmi = getBMI();

        if (bmi < 18.5) {
            // Recomputes BMI, target and difference through the getters rather than reusing bmi;
            // each is shown to one decimal.
            value = String.format("体重指数：%1$.1f，其目标体重：%2$.1fkg以上，最小增重：%3$.1fkg", getBMI(), getTargetWeight(), getDiffWeight());
        } else if (bmi >= 18.5 && bmi < 24f) {
            value = String.format("体重指数：%1$.1f，体重正常", getBMI());
        } else {
            value = String.format("体重指数：%1$.1f，其目标体重：%2$.1fkg以下，最小减重：%3$.1fkg", getBMI(), getTargetWeight(), getDiffWeight());
        }
        return value;
    }

    /**
     * 空腹血糖＜6.1	餐后2小时血糖＜7.8	100%正常
     * 6.1≤空腹血糖＜7.0	7.8≤餐后2小时＜11.1	IFG,IGT
     * 空腹血糖≥7.0	餐后2小时血糖≥11.1	DM
     */
    public String getDiabetesType() {
        String value = "";
        // Diabetes is checked first, so a recorded diagnosis or either glucose value at the
        // diabetic level wins; a null diabetes flag counts as no diagnosis.
        if (Boolean.TRUE.equals(diabetes) || fbs >= 7 || ppbs >= 11.1) {
            value = "糖尿病";
        } else if (fbs < 7 && ppbs < 11.1 && ppbs >= 7.8) {
            value = "糖耐量受损";
        } else if (fbs >= 6.1 && fbs < 7 && ppbs < 7.8) {
            value = "空腹血糖受损";
        }
        return value;
    }

    public String getRiskSuggestion() {
        String value = "";
        // Exactly 5 and exactly 10 fall in the moderate tier; NaN matches none and returns empty.
        if (absoluteRiskValue < 5f) {
            value = "低危";
        } else if (absoluteRiskValue >= 5f && absoluteRiskValue <= 10) {
            value = "中危";
        } else if (absoluteRiskValue > 10) {
            value = "高危";
        }
        return value;
    }

    /**
     * 收缩压或舒张压未低于目标值即判为高血压
     */
    public String getBloodPressureType() {
        String value = "";
        // Normal only when both readings are strictly below target: with targets 130/80, a reading
        // of 135/78 is hypertension, and so is 129/80.
        if (bps < getTargetSystolicPressure() && bpd < getTargetDiastolicPressure()) {
            value = "";
        } else {
            value = "高血压";
        }
        return value;
    }

    public int getTargetSystolicPressure() {
        int value = 140;
        // Diabetes or high risk (above 10) lowers the systolic target from 140 to 130; the
        // diastolic target below follows the same rule, 90 to 80.
        if (getDiabetesType().equals("糖尿病") || absoluteRiskValue > 10) {
            value = 130;
        }
        return value;
    }

    public int getTargetDiastolicPressure() {
        int value = 90;
        if (getDiabetesType().equals("糖尿病") || absoluteRiskValue > 10) {
            value = 80;
        }
        return value;
    }

    public String getTargetBloodPressure() {
        return String.format("目标血压水平<%1$d/%2$dmmHg", getTargetSystolicPressure(), getTargetDiastolicPressure());
    }

    public String getBloodPressureSuggestion() {
        String value = "";
        // Advice depends only on the 160/100 threshold, not on whether getBloodPressureType found
        // hypertension; either reading above it triggers immediate medication.
        if (bps <= 160 && bpd <= 100) {
            value += "先进行健康生活方式2月，监测血压水平，血压达标继续采取健康生活方式；血压不达标，立即降压药物治疗。";
        } else {
            value += "立即降压药物治疗，同时进行健康生活方式。";
        }
        return value;
    }

    /**
     * 按 TG、TC、LDL-C、HDL-C 判断血脂异常类型
     */
    public List<String> getBloodLipidType() {
        List<String> result = new ArrayList<String>();
        // Each lipid is checked independently and its borderline and high ranges do not overlap,
        // so the list holds at most one entry per lipid and is empty when all are in range.
        if (tg > 1.7f && tg <= 2.25f) {
            result.add("甘油三酯边缘升高");
        }
        if (tg > 2.25f) {
            result.add("甘油三酯升高");
        }
        if (tc >= 5.18f && tc < 6.22f) {
            result.add("总胆固醇边缘升高");
        }
        if (tc >= 6.22f) {
            result.add("总胆固醇升高");
        }
        if (ldl_c >= 3.37f && ldl_c < 4.14f) {
            result.add("低密度蛋白胆固醇边缘升高");
        }
        if (ldl_c >= 4.14f) {
            result.add("低密度蛋白胆固醇升高");
        }
        if (hdl_c < 1.04f) {
            result.add("高密度蛋白胆固醇降低");
        }
        return result;
    }

    /**
     * 糖尿病或按危险分层给出 TC 与 LDL-C 目标值
     */
    public String getTargetBloodLipid() {
        String value = "目标值：%1$s";
        // Diabetes overrides the risk tier and gets the strictest targets; a NaN risk value falls
        // through to the empty string.
        if (getDiabetesType().equals("糖尿病")) {
            value = String.format(value, "TC<3.1mmol/L(120mg/dl) & LDL-C<2.1mmol/L(80mg/dl)");
        } else if (absoluteRiskValue < 5f) {
            value = String.format(value, "TC<6.22mmol/L(240mg/dl) & LDL-C<4.14mmol/L(160mg/dl)");
        } else if (absoluteRiskValue >= 5f && absoluteRiskValue <= 10) {
            value = String.format(value, "TC<5.18mmol/L(200mg/dl) & LDL-C<3.37mmol/L(130mg/dl)");
        } else if (absoluteRiskValue > 10) {
            value = String.format(value, "TC<4.14mmol/L(160mg/dl) & LDL-C<2.59mmol/L(100mg/dl)");
        } else {
            value = "";
        }
        return value;
    }

    /**
     * 低危：
     * TC<6.22并且LDL<4.14并且TG≥5.65：首先应用非诺贝特降甘油三酯治疗，一个月后复查血脂，如果血脂达标或部分达标，继续应用非诺贝特；否则，停用非诺贝特，应用他汀类药物降总胆固醇及LDL-C。
     * TC6.22~6.99或LDL4.14~4.92：单纯采取健康生活方式。
     * TC>6.99或者LDL>4.92：开始他汀类药物降TC和LDL。
     * TG≥11.29：首先考虑应用降TG类药物。
     * 中危：
     * TC<5.18并且LDL<3.37并且TG≥5.65：首先应用非诺贝特降甘油三酯治疗，一个月后复查血脂，如果血脂达标或部分达标，继续应用非诺贝特；否则，停用非诺贝特，应用他汀类药物降TC和LDL。
     * TC5.18~6.22或LDL3.37~4.14：单纯采取健康生活方式。
     * TC>6.22或LDL>4.14：开始他汀类药物降TC和LDL。
     * TG≥11.29：首先考虑应用降TG类药物。
     * 高危：
     * TC<4.14并且LDL<2.59并且TG≥5.65：首先应用非诺贝特降甘油三酯治疗，一个月后复查血脂，如果血脂达标或部分达标，继续应用非诺贝特；否则，停用非诺贝特，应用他汀类药物降TC和LDL。
     * TC≥4.14或LDL≥2.59：开始他汀类药物降TC和LDL。
     * TG≥11.29：首先考虑应用降TG类药物。
     */
    public List<String> getTargetBloodLipidSuggestion() {
        List<String> result = new ArrayList<String>();
        // The tier comes only from absoluteRiskValue; diabetes is not consulted here, unlike in
        // getTargetBloodLipid.
        if (absoluteRiskValue < 5f) {
            // With TC and LDL-C below the tier ceiling and TG at least 5.65, only the fenofibrate
            // advice is given, so a TG of 11.29 or more adds the TG-drug line only when TC or
            // LDL-C is raised.
            if (tc < 6.22 && ldl_c < 4.14 && tg >= 5.65) {
                result.add("首先应用非诺贝特降甘油三酯治疗，一个月后复查血脂");
                result.add("健康生活方式");
            } else {
                // The remaining checks are independent: TC 7.2 with TG 12 adds both the statin and
                // TG-drug lines, while TC 5, LDL-C 3, TG 2 leaves the list empty.
                if ((tc >= 6.22 && tc <= 6.99) || (ldl_c >= 4.14f && ldl_c <= 4.92)) {
                    result.add("健康生活方式");
                }
                if (tc > 6.99 || ldl_c > 4.92) {
                    result.add("开始他汀药物治疗，同时健康生活方式");
                }
                if (tg >= 11.29) {
                    result.add("首先降TG药物治疗，同时健康生活方式");
                }
            }
        } else if (absoluteRiskValue >= 5f && absoluteRiskValue <= 10) {
            if (tc < 5.18 && ldl_c < 3.37 && tg >= 5.65) {
                result.add("首先应用非诺贝特降甘油三酯治疗，一个月后复查血脂");
                result.add("健康生活方式");
            } else {
                if ((tc >= 5.18 && tc <= 6.22) || (ldl_c >= 3.37 && ldl_c <= 4.14)) {
                    result.add("健康生活方式");
                }
                if (tc > 6.22 || ldl_c > 4.14) {
                    result.add("开始他汀药物治疗，同时健康生活方式");
                }
                if (tg >= 11.29) {
                    result.add("首先降TG药物治疗，同时健康生活方式");
                }
            }
        } else if (absoluteRiskValue > 10) {
            if (tc < 4.14 && ldl_c < 2.59 && tg >= 5.65) {
                result.add("首先应用非诺贝特降甘油三酯治疗，一个月后复查血脂");
                result.add("健康生活方式");
            } else {
                // The high tier has no lifestyle-only band; any TC from 4.14 or LDL-C from 2.59
                // leads to statins.
                if (tc >= 4.14 || ldl_c >= 2.59) {
                    result.add("开始他汀药物治疗，同时健康生活方式");
                }
                if (tg >= 11.29) {
                    result.add("首先降TG药物治疗，同时健康生活方式");

                }
            }
        }
        return result;
    }
}
