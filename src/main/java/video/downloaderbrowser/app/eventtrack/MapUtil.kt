package video.downloaderbrowser.app.eventtrack

import java.lang.reflect.Modifier

/** Turns a bean's fields (its class and super classes) into a name → value map. */
object MapUtil {
    @JvmStatic
    fun toMap(bean: Any?): Map<String, Any?> {
        val map = LinkedHashMap<String, Any?>()
        var cls: Class<*>? = bean?.javaClass
        while (cls != null && cls != Any::class.java) {
            for (f in cls.declaredFields) {
                if (Modifier.isStatic(f.modifiers) || f.isSynthetic || map.containsKey(f.name)) continue
                f.isAccessible = true
                map[f.name] = f.get(bean)
            }
            cls = cls.superclass
        }
        return map
    }
}
