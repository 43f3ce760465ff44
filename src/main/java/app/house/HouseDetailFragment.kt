/*
 * Shows a form for creating or editing one home connection, and saves or deletes it through
 * ConnectionNotifier. The home field sets the mode: when it is null the entry is new, so the
 * delete button is hidden and saving opens LoginActivity; when it is set, onActivityCreated fills
 * the form from it and saving pops the back stack. Every save passes the same validation in
 * handleSave and then rebuilds a Home from the current field values with buildHome. Editing may
 * first ask for the stored password in a separate dialog. The view helpers need the layout
 * inflated by onCreateView.
 */
package app.house

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment

import com.zentazo.dona.ui.R.id as ViewIds
import app.model.ConnectionNotifier
import app.model.Home

import com.zentazo.dona.ui.LoginActivity
import com.zentazo.dona.ui.R

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class HouseDetailFragment : Fragment() {

    /**
     * Null until a caller sets it. It selects new or edit mode in onActivityCreated and
     * handleSave, and it is replaced by the rebuilt Home after each successful save.
     */
    var home: Home? = null

    /**
     * These helpers reach the layout through view!!, so they throw if called before onCreateView
     * returns or after the view is destroyed.
     */
    private fun editText(id: Int): EditText = view!!.findViewById(id)
    private fun checkBox(id: Int): CheckBox = view!!.findViewById(id)
    private fun textOf(id: Int): String = editText(id).text.toString()
    private fun checkedOf(id: Int): Boolean = checkBox(id).isChecked

    // An empty local IP leaves the local IP fields at their defaults.
    private fun buildHome(): Home = when {
        // Branches are tried in order, so an empty DNS wins even when the local IP is also empty.
        // In that case the typed local IP and its flag are kept and DNS becomes an empty string.
        // The ninth argument is an empty string in every branch.
        textOf(ViewIds.dns).isEmpty() -> Home(
            textOf(ViewIds.name), "", checkedOf(ViewIds.secureDnsCheckBox),
            textOf(ViewIds.localIp), checkedOf(ViewIds.secureLocalIpCheckBox),
            textOf(ViewIds.username), textOf(ViewIds.password),
            checkedOf(ViewIds.stayConnectedCheckBox), "", checkedOf(ViewIds.codeOnDisarmCheckBox)
        )
        // The local IP and its secure flag are left null.
        textOf(ViewIds.localIp).isEmpty() -> Home(
            textOf(ViewIds.name), textOf(ViewIds.dns), checkedOf(ViewIds.secureDnsCheckBox), null, null,
            textOf(ViewIds.username), textOf(ViewIds.password),
            checkedOf(ViewIds.stayConnectedCheckBox), "", checkedOf(ViewIds.codeOnDisarmCheckBox)
        )
        else -> Home(
            textOf(ViewIds.name), textOf(ViewIds.dns), checkedOf(ViewIds.secureDnsCheckBox),
            textOf(ViewIds.localIp), checkedOf(ViewIds.secureLocalIpCheckBox),
            textOf(ViewIds.username), textOf(ViewIds.password),
            checkedOf(ViewIds.stayConnectedCheckBox), "", checkedOf(ViewIds.codeOnDisarmCheckBox)
        )
    }

    private fun dismissDialog(di: DialogInterface, i: Int) {
        di.dismiss()
    }

    private fun showDeleteDialog() {
        val builder = AlertDialog.Builder(requireActivity())
        builder.setTitle(R.string.delete_home_title)
        builder.setMessage(R.string.delete_home_message)
        builder.setPositiveButton("Ok") { di, i -> deleteHome(di, i) }
        builder.setNegativeButton("Cancel") { di, i -> cancelDialog(di, i) }
        builder.show()
    }

    private fun deleteHome(di: DialogInterface, i: Int) {
        // Copied to a local so the null check still holds inside the coroutine if the field
        // changes.
        val home = home
        if (home != null) {
            // Runs on the main dispatcher so the toasts and the back-stack pop happen on the UI
            // thread. Any exception from delete shows a failure toast and leaves the screen open.
            CoroutineScope(Dispatchers.Main).launch {
                try {
                    ConnectionNotifier(this@HouseDetailFragment.requireContext()).delete(home)
                    Toast.makeText(this@HouseDetailFragment.requireContext(), "Home deleted", Toast.LENGTH_SHORT).show()
                    this@HouseDetailFragment.parentFragmentManager.popBackStack()
                } catch (e: Exception) {
                    Toast.makeText(this@HouseDetailFragment.requireContext(), "Failed to delete home", Toast.LENGTH_SHORT).show()
                    e.printStackTrace()
                }
            }
        }
    }

    private fun cancelDialog(di: DialogInterface, i: Int) {
        // cancel rather than dismiss, so any cancel listener on the dialog also runs.
        di.cancel()
    }

    private fun handleSave(view: View) {
        // Checks run top to bottom and the first match wins, so a blank name together with a blank
        // username shows one error. A home passes when only one of local IP or DNS is filled.
        when {
            textOf(ViewIds.name).isBlank() -> showValidationError()
            textOf(ViewIds.localIp).isBlank() && textOf(ViewIds.dns).isBlank() -> showValidationError()
            textOf(ViewIds.username).isBlank() -> showValidationError()
            // A new home is saved, the notification for its name is cancelled, and the host
            // activity is replaced by LoginActivity instead of popping back.
            home == null -> {
                home = buildHome()
                ConnectionNotifier(requireContext()).save(home!!)
                ConnectionNotifier(requireContext()).cancelNotification(home!!.name)
                startActivity(Intent(requireContext(), LoginActivity::class.java))
                requireActivity().finish()
            }
            // An existing home is saved without the user password only when
            // stay connected is off and code on disarm is on.
            !checkedOf(ViewIds.stayConnectedCheckBox) && checkedOf(ViewIds.codeOnDisarmCheckBox) -> {
                home = buildHome()
                ConnectionNotifier(requireContext()).save(home!!)
                parentFragmentManager.popBackStack()
            }
            else -> showPasswordDialog()
        }
    }

    private fun handleDelete(view: View) {
        showDeleteDialog()
    }

    private fun verifyPasswordAndSave(editText: EditText, di: DialogInterface, i: Int) {
        // Compares with the password of the home as loaded before editing, not the one now in the
        // form. On a match the form is rebuilt and saved. Otherwise nothing is saved and only a
        // toast appears.
        if (editText.text.toString() == home?.password.toString()) {
            home = buildHome()
            ConnectionNotifier(requireContext()).save(home!!)
            parentFragmentManager.popBackStack()
        } else {
            Toast.makeText(context, "Wrong password!", Toast.LENGTH_LONG).show()
        }
    }

    private fun cancelPasswordDialog(di: DialogInterface, i: Int) {
        di.cancel()
    }

    /**
     * All three validation branches in handleSave use this dialog, so the message is the same
     * whichever check failed.
     */
    fun showValidationError() {
        val builder = AlertDialog.Builder(requireActivity())
        builder.setTitle("Save Home")
        builder.setMessage("All fields must be filled except the password.")
        builder.setPositiveButton("Dismiss") { di, i -> dismissDialog(di, i) }
        builder.show()
    }

    fun showPasswordDialog() {
        val lp = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        val builder = AlertDialog.Builder(requireActivity())
        builder.setTitle(getString(R.string.user_password))
        // The input is built in code rather than inflated, and its password input type masks what
        // is typed.
        val text = EditText(activity)
        text.hint = getString(R.string.password)
        text.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        text.layoutParams = lp
        builder.setView(text)
        // The lambda captures the EditText, so verifyPasswordAndSave reads its text at the moment
        // Ok is pressed.
        builder.setPositiveButton(getString(R.string.ok)) { di, i -> verifyPasswordAndSave(text, di, i) }
        builder.setNegativeButton(getString(R.string.cancel)) { di, i -> cancelPasswordDialog(di, i) }
        builder.show()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Fills the local IP from the newInstance argument first; for an existing home the next
        // block overwrites it with the stored value.
        editText(ViewIds.localIp).text = Editable.Factory.getInstance().newEditable(arguments?.getString("local_ip"))

        if (home != null) {
            // Requires a stored home to have a name; a null name throws here.
            requireActivity().title = home!!.name!!.toUpperCase()
            editText(ViewIds.name).text = Editable.Factory.getInstance().newEditable(home!!.name ?: "")
            editText(ViewIds.localIp).text = Editable.Factory.getInstance().newEditable(home!!.localIp ?: "")
            editText(ViewIds.dns).text = Editable.Factory.getInstance().newEditable(home!!.dns ?: "")
            editText(ViewIds.username).text = Editable.Factory.getInstance().newEditable(home!!.username ?: "")
            editText(ViewIds.password).text = Editable.Factory.getInstance().newEditable(home!!.password ?: "")
            checkBox(ViewIds.secureLocalIpCheckBox).isChecked = home!!.secureLocalIp ?: false
            checkBox(ViewIds.secureDnsCheckBox).isChecked = home!!.secureDns ?: false
            checkBox(ViewIds.stayConnectedCheckBox).isChecked = home!!.stayConnected ?: false
            // A missing code-on-disarm flag defaults to checked, unlike the other three boxes. So
            // a home with no stored value saves without the password prompt in handleSave unless
            // stay connected is checked.
            checkBox(ViewIds.codeOnDisarmCheckBox).isChecked = home!!.codeOnDisarmAlarm ?: true
        } else {
            requireActivity().title = getString(R.string.new_home).toUpperCase()
            // Hiding delete for a new home keeps handleDelete out of reach while home is null;
            // deleteHome would do nothing in that case anyway.
            view!!.findViewById<Button>(ViewIds.deleteButton).visibility = View.GONE
        }

        // Listeners are attached after the fields are filled, so a click always sees the prepared
        // form.
        view!!.findViewById<Button>(ViewIds.saveButton).setOnClickListener { handleSave(it) }
        view!!.findViewById<Button>(ViewIds.deleteButton).setOnClickListener { handleDelete(it) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_house_detail, container, false)
    }

    companion object {
        /**
         * Sets only the argument and leaves home null, so the fragment opens in new-home mode
         * unless the caller assigns home before onActivityCreated.
         */
        fun newInstance(localIp: String): HouseDetailFragment {
            val fragment = HouseDetailFragment()
            val args = Bundle()
            // The value passed as localIp is stored under local_ip and later fills the local IP
            // field.
            args.putString("local_ip", localIp)
            fragment.arguments = args
            return fragment
        }
    }
}
