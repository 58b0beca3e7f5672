/*
 * Uses Java reflection to read an object's fields into a string map and to copy field values from
 * a parent-type instance into a subclass instance through each field's getter. Both methods visit
 * only fields declared on the runtime class itself, not inherited ones.
 */
package video.downloaderbrowser.app.util

import java.lang.reflect.InvocationTargetException
import java.util.HashMap

import me.vd.lib.log.glog.GLog

object ClassUtil {

    @JvmStatic
    @Throws(IllegalAccessException::class)
    fun toFieldMap(obj: Any): HashMap<String, String> {
        // Keys are field names and values are each field's current value as text, so a field count
        // holding 3 becomes "count" -> "3".
        val hashMap = HashMap<String, String>()
        for (f in obj.javaClass.declaredFields) {
            // has access to private field
            f.isAccessible = true
            hashMap[f.name] = f[obj].toString()
        }
        return hashMap
    }

    // Copies every declared field of parent into target through the matching getter
    @JvmStatic
    @Throws(IllegalAccessException::class, NoSuchMethodException::class, InvocationTargetException::class)
    fun copyFieldsFromParent(target: Any, parent: Any) {
        // Runs only when target is the parent's class or a subclass of it; otherwise the call does
        // nothing.
        if (parent::class.java.isAssignableFrom(target::class.java)) {
            val fields = parent::class.java.declaredFields
            fields.forEach { pf ->
                try {
                    val methodName = "get" + Character.toUpperCase(pf.name[0]) + pf.name.substring(1)
                    val method = parent::class.java.getDeclaredMethod(methodName)
                    val value = method.invoke(parent)
                    pf.isAccessible = true
                    pf[target] = value
                } catch (e: NoSuchFieldException) {
                    GLog.i("NoSuchFieldException = ${pf.name}")
                }
            }
        }
    }
}
