#!/usr/bin/env bash
# Starts a real Eclipse 4.26 IDE workbench (Debian's packages) with this plug-in
# (target/hr.alnotor.apexeditorls-1.0.0.jar), the stand-in for the host's Salesforce IDE core
# plug-in (target/com.salesforce.ide.core-stub.jar, from stubs/) and the example Salesforce
# project (example/) open in Project Explorer. Installs what is missing first.
#
#   scripts/start-workbench.sh [extra workbench arguments]
#
# Environment:
#   WORKSPACE       workspace folder; default target/workbench/workspace, made afresh each start.
#                   A folder given here is kept (the example is copied in when it is missing).
#   DISPLAY         X display; when unset, Xvfb is started on :99 (1280x1024) and used.
#   BACKGROUND=1    start the workbench in the background and return; its pid goes to
#                   target/workbench/workbench.pid, its console to target/workbench/workbench.log
#                   (for driving it with xdotool; stop it with File > Exit or kill that pid).
#   APEX_CACHE      folder for downloads, the patched SWT jar and the configuration;
#                   default target/workbench.
set -euo pipefail

ROOT=$(cd "$(dirname "${BASH_SOURCE[0]}")/.." && pwd)
CACHE=${APEX_CACHE:-$ROOT/target/workbench}
PLUGIN_JAR=$ROOT/target/hr.alnotor.apexeditorls-1.0.0.jar
STUB_JAR=$ROOT/target/com.salesforce.ide.core-stub.jar
JAVA_DIR=/usr/share/java
mkdir -p "$CACHE"

say() { echo "start-workbench: $*" >&2; }

# --- 1. Debian packages (Eclipse 4.26 bundles, SWT natives, X tools, build tools) ---------------
PACKAGES="libeclipse-ui-ide-application-java libeclipse-ui-editors-java libeclipse-ui-views-java
 libeclipse-ui-navigator-resources-java libeclipse-e4-ui-workbench-addons-swt-java
 libeclipse-e4-ui-css-swt-theme-java libeclipse-e4-ui-swt-gtk-java libeclipse-emf-ecore-change-java
 libequinox-launcher-java libequinox-event-java libfelix-scr-java libbatik-java libsac-java
 libcommons-jxpath-java libservlet-api-java libswt-gtk-4-jni libswt-cairo-gtk-4-jni
 xvfb xdotool imagemagick maven openjdk-17-jdk-headless"
missing=""
for p in $PACKAGES; do
    dpkg-query -W -f='${Status}' "$p" 2>/dev/null | grep -q "ok installed" || missing="$missing $p"
done
if [ -n "$missing" ]; then
    say "installing:$missing"
    SUDO=""; [ "$(id -u)" -ne 0 ] && SUDO=sudo
    $SUDO apt-get update
    DEBIAN_FRONTEND=noninteractive $SUDO apt-get install -y --no-install-recommends $missing
fi

# --- 2. Bundles from Maven Central that Debian lacks or ships without OSGi headers --------------
CENTRAL=$CACHE/central
CENTRAL_ARTIFACTS="org.osgi:org.osgi.service.prefs:1.1.2 org.osgi:org.osgi.service.event:1.4.1
 org.osgi:org.osgi.util.promise:1.2.0 org.osgi:org.osgi.util.function:1.2.0
 org.bouncycastle:bcprov-jdk18on:1.72 org.bouncycastle:bcpg-jdk18on:1.72"
CENTRAL_JARS=""
mkdir -p "$CENTRAL"
for a in $CENTRAL_ARTIFACTS; do
    IFS=: read -r _g art ver <<<"$a"
    jar=$CENTRAL/$art-$ver.jar
    if [ ! -f "$jar" ]; then
        say "fetching $a"
        (cd "$CENTRAL" && mvn -B -q -Dstyle.color=never dependency:copy -Dartifact="$a" -DoutputDirectory="$CENTRAL")
    fi
    CENTRAL_JARS="$CENTRAL_JARS $jar"
done

# --- 3. The plug-in and the stand-in bundle -------------------------------------------------------
if [ ! -f "$PLUGIN_JAR" ] || [ ! -f "$STUB_JAR" ]; then
    say "building the plug-in (mvn -B -q package -DskipTests)"
    (cd "$ROOT" && mvn -B -q -Dstyle.color=never package -DskipTests)
fi

# --- 4. SWT: Debian's jar holds SWT 4.26 but says 3.114.100 and hides the GTK packages ----------
SWT=$CACHE/org.eclipse.swt-3.121.0.jar
if [ ! -f "$SWT" ] || [ "$JAVA_DIR/org.eclipse.swt.jar" -nt "$SWT" ]; then
    say "patching the SWT manifest"
    cp "$(readlink -f "$JAVA_DIR/org.eclipse.swt.jar")" "$SWT.tmp"
    cat > "$CACHE/swt-manifest-patch.mf" <<'EOF'
Bundle-Version: 3.121.0
Export-Package: org.eclipse.swt,org.eclipse.swt.accessibility,
 org.eclipse.swt.awt,org.eclipse.swt.browser,org.eclipse.swt.custom,
 org.eclipse.swt.dnd,org.eclipse.swt.events,org.eclipse.swt.graphics,
 org.eclipse.swt.layout,org.eclipse.swt.opengl,org.eclipse.swt.printing,
 org.eclipse.swt.program,org.eclipse.swt.widgets,
 org.eclipse.swt.internal;x-friends:="org.eclipse.ui",
 org.eclipse.swt.internal.image;x-internal:=true,
 org.eclipse.swt.internal.gtk;x-internal:=true,
 org.eclipse.swt.internal.gtk3;x-internal:=true,
 org.eclipse.swt.internal.gtk4;x-internal:=true,
 org.eclipse.swt.internal.cairo;x-internal:=true,
 org.eclipse.swt.internal.accessibility.gtk;x-internal:=true,
 org.eclipse.swt.internal.dnd.gtk;x-internal:=true,
 org.eclipse.swt.internal.opengl.glx;x-internal:=true,
 org.eclipse.swt.internal.webkit;x-internal:=true
EOF
    # jar merges these attributes into the manifest and writes it folded at 72 bytes
    jar --update --file "$SWT.tmp" --manifest "$CACHE/swt-manifest-patch.mf" 2>/dev/null
    mv "$SWT.tmp" "$SWT"
fi

# --- 5. Configuration: the bundle closure of org.eclipse.ui.ide.application, ui.editors, ui.views,
# ui.navigator.resources and of the plug-in's Require-Bundle, over Debian's jars (the framework,
# org.eclipse.osgi, comes from /usr/lib/eclipse/plugins through -install). -------------------------
DEBIAN_JARS="eclipse-ui-ide-application eclipse-ui-editors eclipse-ui-views eclipse-ui-navigator-resources
 eclipse-ui eclipse-core-runtime eclipse-core-resources eclipse-jface-text eclipse-ui-workbench-texteditor
 eclipse-ui-ide eclipse-core-filebuffers eclipse-text eclipse-urischeme eclipse-e4-ui-workbench-addons-swt
 eclipse-e4-ui-css-swt-theme eclipse-e4-ui-swt-gtk eclipse-core-net eclipse-core-filesystem
 eclipse-e4-ui-workbench eclipse-e4-ui-model-workbench eclipse-e4-core-di eclipse-e4-core-di-extensions
 eclipse-e4-core-services eclipse-e4-core-contexts eclipse-e4-ui-di atinject-jsr330-api
 eclipse-core-expressions eclipse-ui-workbench eclipse-help eclipse-jface eclipse-ui-navigator
 eclipse-ui-views-properties-tabbed eclipse-ltk-core-refactoring eclipse-ltk-ui-refactoring
 eclipse-core-jobs equinox-registry equinox-preferences eclipse-core-contenttype equinox-app icu4j
 eclipse-compare-core equinox-p2-engine equinox-p2-metadata equinox-bidi eclipse-e4-core-commands
 eclipse-e4-ui-ide eclipse-core-commands jna jna-platform eclipse-e4-ui-workbench-renderers-swt
 eclipse-e4-ui-widgets eclipse-e4-ui-css-swt eclipse-e4-ui-css-core eclipse-e4-ui-services
 eclipse-emf-ecore-xmi eclipse-e4-ui-workbench-swt sac equinox-security eclipse-emf-ecore-change
 eclipse-emf-ecore eclipse-e4-emf-xpath eclipse-e4-core-di-annotations eclipse-e4-core-di-extensions-supplier
 eclipse-jface-databinding eclipse-core-databinding-property eclipse-core-databinding-observable
 eclipse-e4-ui-bindings eclipse-e4-ui-workbench3 eclipse-ui-forms eclipse-compare eclipse-team-core
 eclipse-team-ui equinox-p2-artifact-repository equinox-p2-core equinox-p2-metadata-repository
 equinox-p2-repository batik-css eclipse-e4-ui-dialogs eclipse-core-databinding eclipse-emf-common
 commons-jxpath xz equinox-p2-jarprocessor batik-util batik-i18n servlet-api batik-gui-util
 geronimo-annotation-1.3-spec"
bundles="reference:file:$JAVA_DIR/org.apache.felix.scr.jar@2:start"
bundles="$bundles,reference:file:$JAVA_DIR/equinox-common.jar@2:start"
bundles="$bundles,reference:file:$JAVA_DIR/equinox-event.jar@2:start"
for j in $DEBIAN_JARS; do
    f=$JAVA_DIR/$j.jar
    [ -f "$f" ] || { say "missing $f (is its Debian package installed?)"; exit 1; }
    case $j in
        eclipse-core-runtime) bundles="$bundles,reference:file:$f@start" ;;
        *) bundles="$bundles,reference:file:$f" ;;
    esac
done
for f in $SWT $CENTRAL_JARS; do bundles="$bundles,reference:file:$f"; done
# the stand-in is started so that its activator can open the example project (see StartImport)
bundles="$bundles,reference:file:$STUB_JAR@start"
bundles="$bundles,reference:file:$PLUGIN_JAR"

# --- 6. Workspace with the example project --------------------------------------------------------
if [ -z "${WORKSPACE:-}" ]; then
    WORKSPACE=$CACHE/workspace
    rm -rf "$WORKSPACE"
fi
mkdir -p "$WORKSPACE"
WORKSPACE=$(cd "$WORKSPACE" && pwd)
PROJECT_DIR=$WORKSPACE/ExampleOrg
if [ ! -f "$PROJECT_DIR/.project" ]; then
    mkdir -p "$PROJECT_DIR"
    cp -R "$ROOT/example/." "$PROJECT_DIR/"
fi

CONF=$CACHE/configuration
rm -rf "$CONF"
mkdir -p "$CONF"
cat > "$CONF/plugin_customization.ini" <<'EOF'
org.eclipse.urischeme/skipAutoRegistration=true
org.eclipse.ui.ide/EXIT_PROMPT_ON_CLOSE_LAST_WINDOW=false
EOF
cat > "$CONF/config.ini" <<EOF
osgi.bundles=$bundles
osgi.bundles.defaultStartLevel=4
osgi.checkConfiguration=true
eclipse.application=org.eclipse.ui.ide.workbench
eclipse.pluginCustomization=$CONF/plugin_customization.ini
apexeditor.importProjects=$PROJECT_DIR
EOF

# --- 7. Display -------------------------------------------------------------------------------------
XVFB_PID=""
if [ -z "${DISPLAY:-}" ]; then
    export DISPLAY=:99
    if [ ! -e /tmp/.X11-unix/X99 ]; then
        say "starting Xvfb on :99"
        Xvfb :99 -screen 0 1280x1024x24 -nolisten tcp >"$CACHE/xvfb.log" 2>&1 &
        XVFB_PID=$!
        for _ in $(seq 50); do [ -e /tmp/.X11-unix/X99 ] && break; sleep 0.1; done
    fi
fi

# --- 8. Launch --------------------------------------------------------------------------------------
LAUNCHER=$(ls /usr/lib/eclipse/plugins/org.eclipse.equinox.launcher_*.jar | head -n 1)
CMD=(java -jar "$LAUNCHER" -install /usr/lib/eclipse/ -configuration "file:$CONF/"
     -data "$WORKSPACE" -application org.eclipse.ui.ide.workbench -consoleLog "$@")
say "workspace $WORKSPACE, DISPLAY=$DISPLAY"
if [ "${BACKGROUND:-0}" = 1 ]; then
    nohup "${CMD[@]}" >"$CACHE/workbench.log" 2>&1 &
    echo $! > "$CACHE/workbench.pid"
    say "workbench pid $(cat "$CACHE/workbench.pid"), log $CACHE/workbench.log${XVFB_PID:+, Xvfb pid $XVFB_PID}"
else
    [ -n "$XVFB_PID" ] && trap 'kill $XVFB_PID 2>/dev/null' EXIT
    "${CMD[@]}"
fi
