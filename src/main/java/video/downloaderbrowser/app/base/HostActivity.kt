/*
 * Screen for switching the server host. It prefills an input with the value stored under KEY_HOST,
 * or a default when none is stored. A tap on any of the three preset entries copies that entry's
 * text into the input, and confirm stores the input and ends the process, so the app has to be
 * started again.
 */
package video.downloaderbrowser.app.base

import android.os.Bundle
import android.os.Process
import android.view.View
import android.widget.EditText
import android.widget.TextView
import me.dt.libbase.mmkv.MMKVManager
import me.vd.lib.vdutils.utils.ToastUtil
import video.downloaderbrowser.app.R

class HostActivity:BaseActivity(),View.OnClickListener {

    companion object {}

    override fun onClick(v: View) {
        when(v.id){
            R.id.tvHost1,R.id.tvHost2,R.id.tvHost3->{
                // The preset's displayed text only fills the input; nothing is saved until
                // confirm.
                findViewById<EditText>(R.id.etInputHost).setText((v as TextView).text)
            }
            R.id.tvConfirm->{
                MMKVManager.getInstance().put(null, "KEY_HOST", findViewById<EditText>(R.id.etInputHost).text.toString())
                ToastUtil.showMsg(this,"host切换成功，重启app")
                // Ends the whole process at once, without finishing activities.
                Process.killProcess(Process.myPid())

            }
        }


    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_host)
        findViewById<EditText>(R.id.etInputHost).setText(MMKVManager.getInstance().getString(null, "KEY_HOST","https://api.example/vu/"))
        findViewById<TextView>(R.id.tvHost1).setOnClickListener(this)
        findViewById<TextView>(R.id.tvHost2).setOnClickListener(this)
        findViewById<TextView>(R.id.tvHost3).setOnClickListener(this)
        findViewById<TextView>(R.id.tvConfirm).setOnClickListener(this)

    }

}
