/*
 * Click span that passes its tag's link id to that tag's listener when the link text is clicked.
 */
package unnamed;

import android.text.style.ClickableSpan;
import android.view.View;

class LinkClickSpan extends ClickableSpan {
	final LinkStyler owner;

	LinkClickSpan(LinkStyler owner) {
		super();
		
		this.owner = owner;
	}
	
	@Override
	public void onClick(View widget) {
        owner.owner.clickListener.onLinkClick(owner.owner.linkId);
	}
}
