#!/usr/bin/env bash
# Builds the engine, compiles the example game against its jar and plays a match:
#   bash example/run.sh [--hosted] AI AI
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q package -DskipTests
cd example
rm -rf target && mkdir target
cp=../target/selranix-engine-0.1.0.jar:../target/lib/*
javac -nowarn -d target -cp "$cp" $(find src -name '*.java')
cp game.properties target/
java -Djava.util.logging.SimpleFormatter.format='%4$s: %5$s%6$s%n' -cp "$cp:target" org.selranix.example.Main "$@"
