/*
 * Collects a username and password for activation and marks the page complete only while both
 * fields hold text. bindToView must run before any getter, setter or updateSubmitState, because it
 * looks up both EditText fields and attaches them to one shared ActivationTextWatcher. saveState
 * and restoreState write and read the two values under their RuleStateKey entries before passing
 * the writer or reader on to the base class.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;

import com.quanorix.ems2.R;

public class ActivationPage extends PageControl
{
   private EditText usernameField, passwordField;
   
   public ActivationPage()
   {
      setLayoutId(R.layout.activation_page_up);
   }

   @Override
   public void bindToView(View view)
   {
      super.bindToView(view);
      
      // One watcher, built with this page, serves both fields, so an edit in either field reaches
      // the same object.
      ActivationTextWatcher watcher = new ActivationTextWatcher(this); 
      usernameField = (EditText)view.findViewById(R.id.activation_username);
      usernameField.addTextChangedListener(watcher);
      
      passwordField = (EditText)view.findViewById(R.id.activation_password);
      passwordField.addTextChangedListener(watcher);
   }
   
   public String getUsername()
   {
     return usernameField.getText().toString();
   }
   
   public void setUsername(String username)
   {
     usernameField.setText(username);
   }
   
   public String getPassword()
   {
     return passwordField.getText().toString();
   }
   
   public void setPassword(String password)
   {
     passwordField.setText(password);
   }

   public void updateSubmitState()
   {
     // Both fields must be non-empty: username "a" with an empty password gives false, so the page
     // stays incomplete.
     setComplete(!StringUtils.isEmpty(usernameField.getText().toString()) && !StringUtils.isEmpty(passwordField.getText().toString()));
   }

   @Override
   public void saveState(StateWriter<RuleStateKey> writer)
   {
      writer.write(RuleStateKey.ACTIVATION_USERNAME, getUsername());
      writer.write(RuleStateKey.ACTIVATION_PASSWORD, getPassword());
      
      super.saveState(writer);
   }

   @Override
   public void restoreState(StateReader<RuleStateKey> reader)
   {
      // restoreState goes through the setters, so the fields must already be bound; on Android,
      // setText also notifies the attached watcher.
      setUsername(reader.readString(RuleStateKey.ACTIVATION_USERNAME));
      setPassword(reader.readString(RuleStateKey.ACTIVATION_PASSWORD));
      
      super.restoreState(reader);
   }
}
