// Puts every resolved AAR on the class path (its classes.jar), patches AAR res for aapt v1,
// runs Debian's aapt over the app res and the AAR res, and writes R classes:
// full ones for the app-side packages (--extra-packages), small ones for each AAR package.
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import java.util.zip.*

def target = new File(project.build.directory)
def aarRoot = new File(target, 'aar')
def rDir = new File(target, 'generated-sources/r')
def aaptDir = new File(target, 'aapt')
aarRoot.mkdirs(); aaptDir.mkdirs()

def unzip = { File zip, File dest ->
    def zf = new ZipFile(zip)
    zf.entries().each { e ->
        def f = new File(dest, e.name)
        if (e.directory) { f.mkdirs() } else { f.parentFile.mkdirs(); f.bytes = zf.getInputStream(e).bytes }
    }
    zf.close()
}

def patchRes = { File res ->
    res.listFiles()?.findAll { it.directory && it.name =~ /-v(\d+)/ }?.each { d ->
        def m = (d.name =~ /-v(\d+)/); if (m.find() && (m.group(1) as int) >= 30) d.deleteDir()
    }
    res.eachFileRecurse { f ->
        if (!f.name.endsWith('.xml')) return
        def t = f.getText('UTF-8'); def o = t
        if (f.parentFile.name.startsWith('values')) {
            t = t.replaceAll(/<id name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
            t = t.replaceAll(/<attr format="[^"]*" name="(android:[^"]+)"\s*\/>/, '<attr name="$1"/>')
            t = t.replaceAll(/<attr name="(android:[^"]+)" format="[^"]*"\s*\/>/, '<attr name="$1"/>')
        } else {
            t = t.replace('"@id/', '"@+id/')
            if (t.contains('<aapt:attr')) {
                int n = 0
                def base = f.name - '.xml'
                def re = ~/(?s)<aapt:attr name="([^"]+)">\s*(<(\w+)[^>]*>.*?<\/\3>)\s*<\/aapt:attr>/
                while (true) {
                    def mm = re.matcher(t); if (!mm.find()) break
                    def attr = mm.group(1); def inner = mm.group(2); def tag = mm.group(3)
                    def type = tag in ['animated-vector', 'vector', 'selector', 'shape', 'layer-list'] && attr != 'android:animation' ? 'drawable' :
                            (tag in ['objectAnimator', 'set', 'animator', 'propertyValuesHolder'] ? 'animator' : 'drawable')
                    if (tag == 'gradient') type = 'color'
                    def newName = "${base}__${n++}"
                    if (!inner.contains('xmlns:android')) inner = inner.replaceFirst(/<(\w+)/, '<$1 xmlns:android="http://schemas.android.com/apk/res/android"')
                    def dir = new File(res, type); dir.mkdirs()
                    new File(dir, newName + '.xml').setText('<?xml version="1.0" encoding="utf-8"?>\n' + inner, 'UTF-8')
                    // attach as attribute on the parent element
                    def before = t.substring(0, mm.start()); def after = t.substring(mm.end())
                    int lt = before.lastIndexOf('<'); int gt = before.indexOf('>', lt)
                    def head = before.substring(0, gt)
                    def selfClose = head.endsWith('/')
                    before = before.substring(0, gt) + " ${attr}=\"@${type}/${newName}\"" + before.substring(gt)
                    t = before + after
                }
            }
        }
        if (t != o) f.setText(t, 'UTF-8')
    }
}

def aarPackages = []   // [package, R.txt]
def resDirs = []
project.artifacts.each { a ->
    if (a.type != 'aar') return
    def dir = new File(aarRoot, "${a.groupId}-${a.artifactId}-${a.baseVersion}")
    def stamp = new File(dir, '.unpacked')
    if (!stamp.exists()) {
        dir.deleteDir(); dir.mkdirs(); unzip(a.file, dir)
        def res = new File(dir, 'res'); if (res.exists()) patchRes(res)
        def cj = new File(dir, 'classes.jar')
        if (!cj.exists()) { def z = new ZipOutputStream(new FileOutputStream(cj)); z.putNextEntry(new ZipEntry('META-INF/')); z.closeEntry(); z.close() }
        stamp.text = 'ok'
    }
    a.file = new File(dir, 'classes.jar')
    def h = new DefaultArtifactHandler('jar'); h.addedToClasspath = true; a.artifactHandler = h
    if (a.scope == 'test') return
    def res = new File(dir, 'res')
    if (res.exists() && res.list().length > 0) resDirs << res
    def man = new File(dir, 'AndroidManifest.xml')
    def rtxt = new File(dir, 'R.txt')
    if (man.exists() && rtxt.exists() && rtxt.length() > 0) {
        def pkg = (man.text =~ /package="([^"]+)"/)[0][1]
        aarPackages << [pkg, rtxt]
    }
}

def base = project.basedir
def aapt = '/usr/bin/aapt'
def cmd = [aapt, 'package', '-f', '-m', '--auto-add-overlay',
           '-M', new File(base, 'src/main/AndroidManifest.xml').path,
           '-I', '/usr/share/android-framework-res/framework-res.apk',
           '-J', rDir.path, '-F', new File(aaptDir, 'resources.ap_').path,
           '--output-text-symbols', aaptDir.path]
def extra = project.properties['android.extraPackages']
if (extra) cmd += ['--extra-packages', extra]
cmd += ['-S', new File(base, 'src/main/res').path]
resDirs.each { cmd += ['-S', it.path] }
def assets = new File(base, 'src/main/assets')
if (assets.exists()) cmd += ['-A', assets.path]
rDir.deleteDir(); rDir.mkdirs()
new File(aaptDir, 'aapt-command.txt').text = cmd.join(' ')
def proc = cmd.execute()
def sout = new StringBuffer(), serr = new StringBuffer()
proc.waitForProcessOutput(sout, serr)
if (proc.exitValue() != 0) throw new RuntimeException('aapt failed:\n' + serr + sout)

// small R classes for the AAR packages from the app's final ids
def appR = [:]
new File(aaptDir, 'R.txt').eachLine { l ->
    def p = l.split(' ', 4); if (p.length == 4) appR["${p[1]} ${p[2]}"] = [p[0], p[3]]
}
def appPkgs = ([project.properties['android.package']] + (extra ? extra.split(':') as List : [])) as Set
aarPackages.groupBy { it[0] }.each { pkg, list ->
    if (pkg in appPkgs) return
    def byType = new TreeMap<String, List<String>>()
    def seen = [] as Set
    list.each { e ->
        e[1].eachLine { l ->
            def p = l.split(' ', 4); if (p.length < 4) return
            def key = "${p[1]} ${p[2]}"
            if (!seen.add(key)) return
            def v = appR[key]; if (v == null) return
            def decl = v[0] == 'int[]' ? "public static final int[] ${p[2]} = ${v[1]};" : "public static final int ${p[2]} = ${v[1]};"
            byType.computeIfAbsent(p[1]) { [] } << decl
        }
    }
    def f = new File(rDir, pkg.replace('.', '/') + '/R.java'); f.parentFile.mkdirs()
    def sb = new StringBuilder("package ${pkg};\n\npublic final class R {\n")
    byType.each { t, decls -> sb << "  public static final class ${t} {\n"; decls.each { sb << '    ' << it << '\n' }; sb << '  }\n' }
    sb << '}\n'
    f.text = sb.toString()
}
project.addCompileSourceRoot(rDir.path)
