/*
 * Rule types offered in the rule editor's spinner. Each has a label resource and a priority
 * number, and rules store that number. toString returns the label text so the spinner can display
 * it, and listAll returns every constant in declaration order.
 */
package unnamed;

import com.quanorix.ems2.R;

import java.util.Arrays;
import java.util.List;

public enum RuleType {
    RULE_TYPE_PERSON(R.string.antispam_person, 3),
    RULE_TYPE_GROUP(R.string.antispam_group, 5),
    RULE_TYPE_ALL_UNKNOWN(R.string.antispam_all_unknown, 0),
    RULE_TYPE_ALL_KNOWN(R.string.antispam_all_known, 1),
    RULE_TYPE_ALL(R.string.antispam_all, 4),
    RULE_TYPE_ANONYMOUS(R.string.antispam_anonymous, 2);

    private int labelRes;
    private int priority;

    RuleType(int labelRes, int priority) {
        this.labelRes = labelRes;
        this.priority = priority;
    }

    public static List<RuleType> listAll() {
        return Arrays.asList(values());
    }

    /**
     * Each of the values 0 to 5 belongs to exactly one constant. RuleEditorPage.loadRule maps a
     * stored priority back to its constant.
     */
    public int getPriority() {
        return priority;
    }

    @Override
    public String toString() {
        return ResourceStrings.getString(labelRes);
    }
}
