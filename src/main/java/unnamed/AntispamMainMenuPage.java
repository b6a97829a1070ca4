/*
 * Builds the antispam main menu: a title and three entries, for blocking the last caller (label
 * only), rules (one icon) and history (a normal icon plus a warning icon).
 */
package unnamed;

import android.view.View;

import com.quanorix.ems2.R;

public class AntispamMainMenuPage extends BaseMainMenuPage {
    public AntispamMainMenuPage() {
        setLayoutId(R.layout.antispam_page_main_menu);
    }

    @Override
    public void bindToView(View view) {
        super.bindToView(view);
        setTitle(R.string.menu_antispam);

        setMenuItem(view.findViewById(R.id.antispam_block_last_comunication), R.string.antispam_block_last_caller);
        setMenuItem(view.findViewById(R.id.antispam_rules), R.string.menu_rules, R.drawable.menu_icon_rules);
        setMenuItem(view.findViewById(R.id.antispam_history), R.string.menu_history, R.drawable.menu_icon_logs, R.drawable.menu_icon_logs_warning);
    }
}
