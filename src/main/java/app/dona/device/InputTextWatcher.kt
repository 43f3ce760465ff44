package app.dona.device

import android.text.Editable
import android.text.TextWatcher
import android.util.Patterns
import android.widget.EditText
import com.zentazo.dona.ui.R

/** Marks the field with an error while its text isn't an IPv4 address. */
class InputTextWatcher(private val input: EditText) : TextWatcher {
    override fun afterTextChanged(text: Editable) {
        input.error = if (Patterns.IP_ADDRESS.matcher(text).matches()) null else input.context.getString(R.string.invalid_ip)
    }

    override fun beforeTextChanged(text: CharSequence, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(text: CharSequence, start: Int, before: Int, count: Int) {}
}
