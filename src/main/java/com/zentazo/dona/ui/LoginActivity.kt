/*
 * Runs the login screen: it fills the credential fields from a stored home, lets the user pick
 * another home, and signs in to the chosen home's server. attemptLogin checks the fields, shows a
 * blocking progress dialog and calls connect on the home's DNS address first, falling back to its
 * local IP. connect opens the socket off the UI thread and logs in with an MD5 digest of the
 * password. On success it stores the token, saves the credentials and the address that worked,
 * then opens MainActivity. onResume attaches an observer to the homes LiveData, and onPause
 * removes it again.
 */
package com.zentazo.dona.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.lifecycleScope
import app.model.ConnectionNotifier
import app.model.Home
import app.network.SessionStore
import app.network.SocketService
import app.util.AppUtils
import app.util.toFlow
import com.zentazo.dona.ui.R
import com.zentazo.dona.ui.R.id as ViewIds
import com.zentazo.dona.ui.ui.ipsetup.ListHousesActivity
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.launch
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class LoginActivity : AppCompatActivity() {
    /**
     * Maps each view id to its view for findViewCached; entries are added lazily and never
     * cleared, so they last as long as the activity.
     */
    private val viewCache = mutableMapOf<Int, View>()
    private val TAG = "LoginActivity"
    /**
     * Assigned only in showProgressDialog, so hideProgressDialog must not run before the first
     * showProgressDialog or the lateinit access throws.
     */
    lateinit var progressDialog: AlertDialog
    lateinit var dialogBuilder: AlertDialog.Builder
    var selectedHome: Home? = null
    /**
     * Kept so that onPause can detach the observer that onResume registers.
     */
    private var homesLiveData: LiveData<List<Home>>? = null

    // Looks up a view by id; views that are found are cached
    @Suppress("UNCHECKED_CAST")
    private fun <T : View> findViewCached(id: Int): T {
        // A cache hit skips the lookup; a miss calls findViewById and caches only a non-null
        // result, so an id that is not in the layout is looked up again on every call.
        val view = viewCache[id] ?: findViewById<View>(id)?.also { viewCache[id] = it }
        return view as T
    }

    fun openHomePicker() {
        lifecycleScope.launch {
            // take(1) uses only the first emitted list and then ends collection, so the picker
            // shows the homes as they are at the moment of the tap; a null or empty list opens no
            // dialog.
            ConnectionNotifier(this@LoginActivity).observeHomes().toFlow().take(1).collect { homes ->
                if (!homes.isNullOrEmpty()) {
                    // names keeps the order of homes, so the clicked index which points at the
                    // matching Home; a home with a null name is listed as "No Name".
                    val names = homes.map { it.name ?: "No Name" }.toTypedArray()
                    val dialog = AlertDialog.Builder(this@LoginActivity)
                        .setTitle(getString(R.string.select_home))
                        .setItems(names) { _, which ->
                            val home = homes[which]
                            selectedHome = home
                            findViewCached<TextView>(ViewIds.homeName).text = home.name
                            findViewCached<EditText>(ViewIds.username).text =
                                Editable.Factory.getInstance().newEditable(home.username)
                            findViewCached<EditText>(ViewIds.password).text =
                                Editable.Factory.getInstance().newEditable(home.password)
                            // A home whose stayConnected is null is shown with the box unchecked.
                            findViewCached<CheckBox>(ViewIds.rememberPassword).isChecked =
                                home.stayConnected ?: false
                            ConnectionNotifier(this@LoginActivity).saveHomeName(home.name)

                        }
                        .create()
                    dialog.show()

                }
            }
        }
    }

    /**
     * Validates the inputs, then tries the DNS address and falls back to the local IP; every path
     * that shows the progress dialog hides it again once connect reports back.
     */
    fun attemptLogin() {
        Log.d(TAG, "Attempting login")
        val wrongUserName = findViewCached<TextView>(ViewIds.loginError)
        wrongUserName.visibility = View.GONE
        
        val homeDataManager = ConnectionNotifier(this@LoginActivity)
        val home = homeDataManager.getHome()
        selectedHome = home
        
        val primaryDns = home?.dns
        // When there is no home or the flag is unset, both the DNS and local-IP attempts default
        // to TLS.
        val primarySecureDns = home?.secureDns ?: true
        val secondaryIp = home?.localIp
        val secondarySecureIp = home?.secureLocalIp ?: true
        
        val username = findViewCached<EditText>(ViewIds.username).text.toString()
        val password = findViewCached<EditText>(ViewIds.password).text.toString()
        // The checks run in order: any empty field gives all_fields_must; a DNS that still
        // contains a space after trimming gives incorrect_login (" my host " trims to "my host"
        // and fails, while " host " passes); having neither a DNS nor a local IP also gives
        // incorrect_login; otherwise message is null.
        val message =
            if (username.isEmpty() || password.isEmpty()) R.string.all_fields_must else if (primaryDns?.trim()
                    ?.contains(
                        ' '
                    ) == true
            ) R.string.incorrect_login else if (primaryDns.isNullOrEmpty() && secondaryIp.isNullOrEmpty())
                R.string.incorrect_login else null
        message?.let {
            wrongUserName.text = getString(message)
            wrongUserName.visibility = View.VISIBLE
            // Returns before showProgressDialog, so a validation error never leaves a dialog open.
            return
        }
        // Validation guarantees that at least one of primaryDns and secondaryIp is non-empty, so
        // one of the branches below always starts a connection.
        showProgressDialog()
        
        // Try with primary DNS first
        if (!primaryDns.isNullOrEmpty()) {
            Log.d(TAG, "Connecting with DNS: $primaryDns, secure: $primarySecureDns")
            connect(
                address = primaryDns,
                username = username,
                password = password,
                useTls = primarySecureDns
            ) { success ->
                if (!success) {
                    // If primary connection failed and we have a secondary IP option
                    if (!secondaryIp.isNullOrEmpty()) {
                        Log.d(TAG, "DNS connection failed, attempting with local IP: $secondaryIp, secure: $secondarySecureIp")
                        // Second attempt, reached only when the DNS attempt reports false and a
                        // local IP exists; the dialog stays up between the two attempts.
                        connect(
                            address = secondaryIp,
                            username = username,
                            password = password,
                            useTls = secondarySecureIp
                        ) { secondarySuccess ->
                            hideProgressDialog()
                            if (!secondarySuccess) {
                                Log.d(TAG, "Login failed with both DNS and local IP")
                                wrongUserName.visibility = View.VISIBLE
                                wrongUserName.text = getString(R.string.wrong_user_name)
                            } else {
                                Log.d(TAG, "Successfully logged in with local IP")
                            }
                        }
                    } else {
                        // No secondary IP, just show failure
                        hideProgressDialog()
                        Log.d(TAG, "Login failed with DNS")
                        wrongUserName.visibility = View.VISIBLE
                        wrongUserName.text = getString(R.string.wrong_user_name)
                    }
                } else {
                    hideProgressDialog()
                    Log.d(TAG, "Successfully logged in with DNS")
                }
            }
        } else if (!secondaryIp.isNullOrEmpty()) {
            // If no primary DNS but we have a secondary IP
            Log.d(TAG, "Connecting with local IP: $secondaryIp, secure: $secondarySecureIp")
            connect(
                address = secondaryIp,
                username = username,
                password = password,
                useTls = secondarySecureIp
            ) { success ->
                if (!success) {
                    hideProgressDialog()
                    Log.d(TAG, "Login failed with local IP")
                    wrongUserName.visibility = View.VISIBLE
                    wrongUserName.text = getString(R.string.wrong_user_name)
                } else {
                    hideProgressDialog()
                    Log.d(TAG, "Successfully logged in with local IP")
                }
            }
        }
    }

    /**
     * Does the work on an anko doAsync thread and hands the result to callback on the UI thread;
     * it passes true only after the token is stored and MainActivity has been started.
     */
    fun connect(
        address: String, username: String, password: String, useTls: Boolean,
        callback: (Boolean) -> Unit
    ) {
        doAsync {
            SocketService.Companion!!.connect(address, useTls) { err ->
                if (err != null) {
                    uiThread {
                        callback(false)
                    }
                } else {
                    // 1) hash the password
                    // 2) Try to get the token
                    val md5 = AppUtils.md5Hex(password)
                    SessionStore.facade.login(username, md5) { token, loginError ->
                        uiThread {
                            if (loginError != null) {
                                val wrongUserName = findViewCached<TextView>(ViewIds.loginError)
                                wrongUserName.visibility = View.VISIBLE
                                wrongUserName.text = getString(R.string.wrong_user_name)
                                callback(false)
                            } else {
                                // The token is cast to String and stored in SessionStore before
                                // MainActivity is started.
                                SessionStore.setToken(token as String)

                                // When remember-password is unchecked, the stored password becomes
                                // an empty string, so onResume later refills the password field
                                // empty from this home.
                                val rememberPassword =
                                    if (findViewCached<CheckBox>(ViewIds.rememberPassword).isChecked) {
                                        findViewCached<EditText>(ViewIds.password).text.toString()
                                    } else {
                                        ""
                                    }
                                val homeManager = ConnectionNotifier(this@LoginActivity)
                                var home = homeManager.getHome()
                                if(home != null){
                                    // The home is written back only when the username or the
                                    // remembered password changed, which avoids a redundant save
                                    // on every login.
                                    if(home.username != username || home.password != rememberPassword){
                                        home.username = username
                                        home.password = rememberPassword
                                        homeManager.saveHome(home)
                                    }
                                    homeManager.saveHomeName(home.name)
                                }

                                // Records which address and TLS flag succeeded, whether the DNS or
                                // the local IP, under the "successfulIp" and "successfulSecureIp"
                                // keys of the private "login_prefs" preferences.
                                val loginPrefs = getSharedPreferences("login_prefs", MODE_PRIVATE)
                                loginPrefs.edit().apply {
                                    putString("successfulIp", address)
                                    putBoolean("successfulSecureIp", useTls)
                                    apply()
                                }
                                val intent = Intent(this@LoginActivity, MainActivity::class.java)
                                startActivity(intent)
                                // finish removes the login screen from the back stack;
                                // callback(true) runs afterwards, so the caller dismisses the
                                // progress dialog on an activity that is already finishing.
                                this@LoginActivity.finish()
                                callback(true)
                            }
                        }
                    }
                }
            }
        }
    }

    fun hideProgressDialog() {
        progressDialog.dismiss()
    }

    /**
     * Builds a fresh dialog on every call and replaces the earlier reference; it is not
     * cancelable, so the user cannot dismiss it while a connection is running.
     */
    fun showProgressDialog() {
        dialogBuilder = AlertDialog.Builder(this)
        val inflater: LayoutInflater =
            getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        
        val layout = inflater.inflate(R.layout.progress_dialog, null)

        dialogBuilder.setView(layout)
        dialogBuilder.setCancelable(false)

        progressDialog = dialogBuilder.create()

        progressDialog.show()

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        // The error label stays hidden until validation or a login attempt fails.
        findViewCached<TextView>(ViewIds.loginError).visibility = View.GONE

        val welcomeMessage = getString(R.string.welcome_message)
        // The welcome string is parsed as HTML markup before it is shown.
        val content = Html.fromHtml(welcomeMessage)
        findViewCached<TextView>(ViewIds.welcomeMessage).text = content

        findViewCached<Button>(ViewIds.connectButton)
            .setOnClickListener { attemptLogin() }

        findViewCached<ImageButton>(ViewIds.listHousesButton)
            .setOnClickListener {
                val intent = Intent(this, ListHousesActivity::class.java)
                // Starts ListHousesActivity with the "showListHouses" extra set to true.
                intent.putExtra("showListHouses",true)
                startActivity(intent)
            }

        findViewCached<ImageView>(ViewIds.selectHomeIcon)
            .setOnClickListener { openHomePicker() }

        // The icon and this button both open the same home picker.
        findViewCached<ImageView>(ViewIds.selectHomeButton)
            .setOnClickListener { openHomePicker() }
    }
    
    override fun onResume() {
        super.onResume()
        
        val homeRepo = ConnectionNotifier(this)
        
        // Each resume registers a new observer, and its LiveData is remembered so that onPause can
        // remove it.
        val homesLiveData = homeRepo.observeHomes()
        this.homesLiveData = homesLiveData
        homesLiveData.observe(this) { homes ->
            if(homes.isNotEmpty()){
                // When there is no current home, the first home in the list becomes the current
                // one and its name is saved, so later getHome calls can find it.
                val home = homeRepo.getHome() ?: homes.first().also {
                    homeRepo.saveHomeName(it.name)
                }
                // Update UI fields
                findViewCached<TextView>(ViewIds.homeName).text = home.name
                findViewCached<EditText>(ViewIds.username).text = Editable.Factory.getInstance().newEditable(home.username)
                findViewCached<EditText>(ViewIds.password).text = Editable.Factory.getInstance().newEditable(home.password)

                val stayConnectedCheckbox = findViewCached<CheckBox>(ViewIds.rememberPassword)
                stayConnectedCheckbox.isChecked = home.stayConnected ?: false
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Without this removal, every resume would add another observer bound to the activity's
        // lifecycle until it is destroyed, and the fields would be filled once for each observer.
        homesLiveData?.removeObservers(this)
    }
}
