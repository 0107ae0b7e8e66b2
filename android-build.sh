#!/bin/bash
# Android build steps Maven has no plugin for (run in generate-sources):
# the AARs' classes onto the class path, R by Debian's aapt, native-lib by gcc,
# and the JVM settings that send the store page to its stand-in on this machine.
# Arguments: JAVA_HOME, the app's server address.
set -e
JAVA_HOME=$1
SERVER_URL=$2
T=target
mkdir -p $T/classes $T/aar $T/generated-sources/r $T/native
RES="-S src/main/res -S stubs/res"
PKGS=""
for aar in $T/aars/*.aar; do
    d=$T/aar/$(basename $aar .aar)
    if [ ! -d $d ]; then
        unzip -q -o $aar -d $d
        [ -f $d/classes.jar ] && unzip -q -o $d/classes.jar -d $T/classes
        for j in $d/libs/*.jar; do [ -f $j ] && unzip -q -o $j -d $T/classes; done
        # aapt 1 does not read two forms of newer values files
        if [ -d $d/res/values ]; then
            sed -i -e 's/<id name=/<item type="id" name=/g' \
                -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' $d/res/values/*.xml
        fi
    fi
    [ -d $d/res ] && RES="$RES -S $d/res"
    p=$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | head -1 | cut -d'"' -f2)
    PKGS="$PKGS:$p"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $RES \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages ${PKGS#:}

gcc -shared -fPIC -O2 -I$JAVA_HOME/include -I$JAVA_HOME/include/linux \
    -DSERVER_URL="\"$SERVER_URL\"" -o $T/native/libnative-lib.so src/main/cpp/native-lib.c

# play.google.com resolves to this machine, whose stand-in's certificate is trusted.
printf '127.0.0.1 play.google.com localhost\n' > $T/hosts
if [ ! -f $T/store.p12 ]; then
    $JAVA_HOME/bin/keytool -genkeypair -keystore $T/store.p12 -storetype PKCS12 -storepass changeit \
        -alias store -keyalg RSA -dname CN=play.google.com -ext SAN=dns:play.google.com -validity 3650
    $JAVA_HOME/bin/keytool -exportcert -keystore $T/store.p12 -storepass changeit -alias store -file $T/store.crt
    $JAVA_HOME/bin/keytool -importcert -noprompt -keystore $T/trust.p12 -storetype PKCS12 \
        -storepass changeit -alias store -file $T/store.crt
fi
