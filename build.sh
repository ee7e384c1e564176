#!/usr/bin/env bash
set -e
npm ci
mvn -q dependency:copy-dependencies -DincludeTypes=aar -DoutputDirectory=target/aar
cap=node_modules/@capacitor/android/capacitor/src/main
pacotes=
mkdir -p target/gen
for aar in target/aar/*.aar; do
	d=${aar%.aar}
	unzip -qo $aar -d $d
	unzip -qo $d/classes.jar -d target/classes
	[ -d $d/res ] || continue
	find $d/res -name values.xml -exec sed -i 's/<id name=/<item type="id" name=/' {} +
	res+=(-S $d/res)
	pacotes+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -S $cap/res ${res[@]} \
	-A src/main/assets -A $cap/assets -I /usr/share/android-framework-res/framework-res.apk -J target/gen \
	--custom-package com.getcapacitor.android --extra-packages ${pacotes:1} -F target/resources.ap_
mvn "$@"
