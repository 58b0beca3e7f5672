// Compiles src/main/java and stubs/src less the files listed in the pom property build.excluded
// (one path a line): copies the rest to target/src-main and makes that the compile source root.
def base = project.basedir
def excluded = (project.properties['build.excluded'] ?: '').readLines()*.trim().findAll { it && !it.startsWith('#') } as Set
def out = new File(project.build.directory, 'src-main')
out.deleteDir(); out.mkdirs()
def missing = []
excluded.each { if (!new File(base, it).exists()) missing << it }
if (missing) throw new RuntimeException('build.excluded names files that do not exist:\n' + missing.join('\n'))
['src/main/java', 'stubs/src'].each { root ->
    def dir = new File(base, root)
    if (!dir.exists()) return
    dir.eachFileRecurse { f ->
        if (f.directory || !(f.name.endsWith('.kt') || f.name.endsWith('.java'))) return
        def rel = base.toPath().relativize(f.toPath()).toString().replace('\\', '/')
        if (rel in excluded) return
        def dest = new File(out, dir.toPath().relativize(f.toPath()).toString())
        dest.parentFile.mkdirs()
        java.nio.file.Files.copy(f.toPath(), dest.toPath())
    }
}
project.compileSourceRoots.clear()
project.addCompileSourceRoot(out.path)
