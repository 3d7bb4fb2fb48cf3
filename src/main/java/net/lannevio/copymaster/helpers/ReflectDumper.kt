/*
 * Builds a debug string of an object's own declared fields by reflection, either one tab-indented
 * field per line or all on one line. Both methods open each field, append "name : value" and a
 * comma, then drop the last comma and close the bracket. Any exception ends the build silently and
 * returns the text so far.
 */
package net.lannevio.copymaster.helpers

object ReflectDumper {
    @JvmStatic
    fun dumpMultiline(o: Any): String {
        val clazz: Class<*> = o.javaClass
        val buffer = StringBuffer(clazz.simpleName)
        try {
            buffer.append(" [\n")
            val fields = clazz.declaredFields
            for (field in fields) {
                field.isAccessible = true
                buffer.append("\t\t" + field.name)
                buffer.append(" : ")
                buffer.append(field[o])
                buffer.append(",\n")
            }
            // Only the last comma goes, so its newline stays and "]" gets its own line. For
            // example, one field a=1 gives "Foo [\n\t\ta : 1\n]". With no fields, lastIndexOf
            // returns -1 and deleteCharAt throws, so the result stops at "Foo [\n".
            buffer.deleteCharAt(buffer.lastIndexOf(","))
            buffer.append("]")
        } catch (e: Exception) {
        }
        return buffer.toString()
    }

    @JvmStatic
    fun dumpInline(o: Any): String {
        val clazz: Class<*> = o.javaClass
        val buffer = StringBuffer(clazz.simpleName)
        try {
            buffer.append(" [ ")
            val fields = clazz.declaredFields
            for (field in fields) {
                field.isAccessible = true
                buffer.append(field.name)
                buffer.append(" : ")
                buffer.append(field[o])
                buffer.append(",")
            }
            buffer.deleteCharAt(buffer.lastIndexOf(","))
            buffer.append("]")
        } catch (e: Exception) {
        }
        return buffer.toString()
    }
}
