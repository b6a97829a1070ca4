/*
 * Styles a link range with the hyperlink color and an underline, and makes it clickable when its
 * owning LinkTag has a listener.
 */
package unnamed;

import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;

import com.quanorix.ems2.R;

class LinkStyler implements SpanStyler {
	final LinkTag owner;
	
	LinkStyler(LinkTag owner) {
		super();
		
		this.owner = owner;
	}
	
	@Override
	public void applySpan(Spannable result, int start, int end) {
		result.setSpan(new ForegroundColorSpan(ResourceStrings.getColor(R.color.hyperlink_text_color)),
									start, end, 0);
		result.setSpan(new UnderlineSpan(), start, end, 0);

		// A tag built without a listener, such as the default one, gets no click span.
		if(owner.clickListener != null) {
	        result.setSpan(new LinkClickSpan(this), start, end, 0);
		}
	}
}
