/*
 * Shows a rating of 0 to 5 as five checkboxes, with the first N checked; bindStarViews must fill
 * the array before setRating is called.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;

import com.quanorix.ems2.R;

public class RatingStarsFragment extends Fragment {
	private CheckBox[] stars = new CheckBox[5];
	
	public void bindStarViews(View view)
	{
		stars[0] = (CheckBox) view.findViewById(R.id.star1);
		stars[1] = (CheckBox) view.findViewById(R.id.star2);
		stars[2] = (CheckBox) view.findViewById(R.id.star3);
		stars[3] = (CheckBox) view.findViewById(R.id.star4);
		stars[4] = (CheckBox) view.findViewById(R.id.star5);
	}

	public void setRating(int rating)
	{
		// Out-of-range values are logged and leave the stars as they were.
		if(rating >= 0 && rating <= 5)
		{
			for(int i = 0; i < stars.length; i++)
			{
				// For example, a rating of 3 checks indices 0, 1 and 2 and clears 3 and 4.
				stars[i].setChecked(i < rating);
			}
		}
		else
		{
			Logger.log(LogFlags.FLAG_ERROR, RatingStarsFragment.class, new Object[]{"${250}", rating});
		}
	}
}
