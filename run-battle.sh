#!/bin/sh
# Builds the robot, lays out a Robocode home in target/robocode (the sample robots and our classes
# under robots/) and plays a battle file headless in the real engine, Robocode 1.9.4.7 from Maven
# Central. Prints the round log, each robot's output, then the results table.
# Usage: ./run-battle.sh battles/1v1.battle
set -e
cd "$(dirname "$0")"
mvn -B -q test-compile
java --add-opens=java.base/sun.net.www.protocol.jar=ALL-UNNAMED --add-opens=java.base/java.lang.reflect=ALL-UNNAMED \
    -cp "target/test-classes:$(cat target/engine.classpath)" cx.lolita.BattleRunner "$1"
