// Makes the published kotlin-android-extensions compiler plugin usable with kotlin-maven-plugin 1.9:
// remaps the shaded org.jetbrains.kotlin.com.intellij.* back to com.intellij.* and turns the
// "no longer supported" error of AndroidComponentRegistrar into a no-op.
import org.objectweb.asm.*
import org.objectweb.asm.commons.*
import java.util.zip.*

def kv = project.properties['kotlin.version']
def out = new File(project.build.directory, 'kotlin-plugins/kotlin-android-extensions-unshaded.jar')
if (out.exists()) return
def src = new File(session.localRepository.basedir,
        "org/jetbrains/kotlin/kotlin-android-extensions/${kv}/kotlin-android-extensions-${kv}.jar")
if (!src.exists()) {
    def art = project.pluginArtifacts.find { it.artifactId == 'kotlin-android-extensions' }
    src = art?.file
}
out.parentFile.mkdirs()
def remapper = new Remapper() {
    String map(String name) {
        name.startsWith('org/jetbrains/kotlin/com/intellij/') ? name.substring('org/jetbrains/kotlin/'.length()) : name
    }
}
def zin = new ZipFile(src)
def zout = new ZipOutputStream(new FileOutputStream(out))
zin.entries().each { e ->
    def bytes = zin.getInputStream(e).bytes
    def name = e.name
    if (name.endsWith('.class')) {
        def cr = new ClassReader(bytes)
        def cw = new ClassWriter(0)
        def cv = new ClassRemapper(cw, remapper)
        if (name.contains('AndroidComponentRegistrar$Companion')) {
            cv = new ClassVisitor(Opcodes.ASM9, cv) {
                MethodVisitor visitMethod(int acc, String n, String d, String s, String[] ex) {
                    def mv = super.visitMethod(acc, n, d, s, ex)
                    if (n == 'reportRemovedError' && d.endsWith(')V')) {
                        mv.visitCode(); mv.visitInsn(Opcodes.RETURN); mv.visitMaxs(0, 10); mv.visitEnd()
                        return null
                    }
                    return mv
                }
            }
        }
        cr.accept(cv, 0)
        bytes = cw.toByteArray()
    } else if (name.startsWith('META-INF/services/')) {
        bytes = new String(bytes, 'UTF-8').replace('org.jetbrains.kotlin.com.intellij.', 'com.intellij.').getBytes('UTF-8')
    }
    zout.putNextEntry(new ZipEntry(name)); zout.write(bytes); zout.closeEntry()
}
zout.close(); zin.close()
