package unnamed;

import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.quanorix.ems2.R;

import java.util.LinkedList;

/**
 * Editable list of phone numbers, ending with an empty item for new input.
 */
public class PhoneNumberListController extends SelectableListController<String> implements ListAdapter.ItemBinder<String>,
        ListAdapter.ChangeListener {

    /**
     * Notified of item count changes and of every text edit in a row.
     */
    private PhoneNumberListListener listener;

    private boolean readOnly;

    private boolean textInput = false;

    public PhoneNumberListController() {
        // A null binder is passed to the superclass; setAdapter makes this class the binder.
        super(R.layout.antitheft_list_phone_item, null);

        setAdapter(this);
        setDividerLayoutId(R.layout.divider_empty);
        // Duplicates are allowed so several empty rows and repeated numbers can coexist; batching
        // is off so the trailing empty row is attached at once.
        setAllowDuplicates(true);
        setBatchingEnabled(false);
        setChangeListener(this);
    }

    /**
     * Set listener for list changes.
     *
     * @param listener The delegate to call, if items are changed.
     */
    public void setListener(PhoneNumberListListener listener) {
        this.listener = listener;
    }

    /**
     * Indicates if input should be plain text.
     *
     * @param value The value if input should be plain text.
     */
    public void setTextInput(boolean value) {
        textInput = value;
    }

    @Override
    public void bind(String item, View v, BindDirection direction) {
        if (direction == BindDirection.EntityToView) {
            EditText textView = (EditText) v.findViewById(R.id.phone_number);
            textView.setText(item);
            textView.setTag(v);

            if (textInput) {
                textView.setInputType(InputType.TYPE_CLASS_TEXT);
            }

            ViewTextBinder.setReadOnly(textView, readOnly);

            // delete button - hidden for empty items and in read-only mode
            View delBtn = v.findViewById(R.id.delete_btn);
            boolean hideDelButton = true;
            if (!readOnly) {
                // A new watcher is added on every entity-to-view bind, so binding the same row
                // again stacks watchers.
                textView.addTextChangedListener(new PhoneNumberWatcher(textView));
                delBtn.setOnClickListener(this);
                delBtn.setTag(v);
                hideDelButton = StringUtils.isEmpty(item);
            }

            delBtn.setVisibility(hideDelButton ? View.GONE : View.VISIBLE);
        } else {
            // collect data from view
            EditText text = (EditText) v.findViewById(R.id.phone_number);
            ((ListItem<String>) v.getTag()).setData(text.getText().toString());
        }
        ViewHelper.applyDefaults(v);
    }

    @Override
    public void onChanged() {
        if (listener != null) {
            listener.onListChanged(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.delete_btn:
                // remove the item this button belongs to
                View view = (View) v.getTag();
                //never remove last item
                if (getLastView() != view) {
                    removeItemByView(view);
                }
                break;
        }
    }

    @Override
    public LinkedList<String> getItems() {
        // Edited text is copied back into the entities first, otherwise edits would be lost.
        updateViews(BindDirection.ViewToEntity);
        LinkedList<String> items = super.getItems();

        // remove empty items
        for (int i = items.size() - 1; i >= 0; i--) {
            String phone = items.get(i);
            if (StringUtils.isEmpty(phone)) {
                items.remove(i);
            }
        }

        return items;
    }

    @Override
    public void addAll(Iterable<String> items) {
        LinkedList<String> list = new LinkedList<String>();
        for (String item : items) {
            list.add(item);
        }

        //trailing empty item for new input
        list.add("");
        super.addAll(list);
    }

    class PhoneNumberWatcher implements TextWatcher {

        private EditText editText;

        public PhoneNumberWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            boolean empty = s.toString().length() == 0;
            View itemView = (View) editText.getTag();
            View btn = itemView.findViewById(R.id.delete_btn);
            btn.setVisibility(empty ? View.GONE : View.VISIBLE);
            // Typing into a row adds a new empty row only when the last row is filled, so one free
            // row is always kept at the end.
            if (!empty) {
                // append a new empty item if the last item is filled
                View lastItem = getLastView();
                EditText lastItemView = (EditText) lastItem.findViewById(R.id.phone_number);
                String lastText = lastItemView.getText().toString();
                if (!StringUtils.isEmpty(lastText)) {
                    addItem("");
                }
            } else {
                // delete
                View view = (View) editText.getTag();
                // never remove latest item
                if (getLastView() != view) {
                    removeItemByView(view);
                }
            }
            // always notify
            if (listener != null) {
                listener.onListChanged(PhoneNumberListController.this);
            }
        }
    }

    /**
     * Listener for list changes.
     */
    public interface PhoneNumberListListener {

        /**
         * It is called if data in the list changes, so listener can handle changes
         *
         * @param controller This controller.
         */
        void onListChanged(PhoneNumberListController controller);
    }
}
