#!/usr/bin/env bash
# Starts the local servers on 127.0.0.1: the Kafka broker (9092), Kafka Connect (8083) with the
# Elasticsearch sink stand-in of stubs/, and Elasticsearch (9200). Waits until each answers;
# a server that answers already is left as it is. Logs and data go to target/servers.
set -euo pipefail
cd "$(dirname "$0")/.."
run=target/servers
mkdir -p "$run"
classpath() {
  [ -s "$run/$1.cp" ] || mvn -B -q -f "servers/$1.xml" dependency:build-classpath -Dmdep.outputFile="$PWD/$run/$1.cp" >&2
  cat "$run/$1.cp"
}
answers() { curl -sf -o /dev/null "$1"; }
listening() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }
await() {
  for _ in $(seq 180); do "${@:2}" && return; sleep 1; done
  echo "$1 does not answer, see $run/$1.log" >&2; exit 1
}
start() { echo "starting $1"; nohup "${@:2}" >"$run/$1.log" 2>&1 & }

kafka_cp=$(classpath kafka)
log4j=-Dlog4j.configuration=file:servers/log4j.properties
if ! listening 9092; then
  if [ ! -f "$run/kafka-data/meta.properties" ]; then
    id=$(java $log4j -cp "$kafka_cp" kafka.tools.StorageTool random-uuid)
    java $log4j -cp "$kafka_cp" kafka.tools.StorageTool format --cluster-id="$id" -c servers/kafka.properties >/dev/null
  fi
  start kafka java -Xmx1g $log4j -cp "$kafka_cp" kafka.Kafka servers/kafka.properties
fi

if ! answers http://127.0.0.1:9200; then
  mkdir -p "$run/elastic-conf" && cp servers/elastic/elasticsearch.yml "$run/elastic-conf/"
  start elastic java -Xmx1g -cp "$(classpath elastic)" org.codelibs.elasticsearch.runner.ElasticsearchClusterRunner \
    -basePath "$run/elastic" -confPath "$run/elastic-conf" -numOfNode 1 -baseHttpPort 9199 -clusterName console
fi

await kafka listening 9092
if ! answers http://127.0.0.1:8083; then
  javac -nowarn -cp "$kafka_cp" -d "$run/stubs" $(find stubs -name '*Connector.java')
  start connect java -Xmx1g $log4j -cp "$run/stubs:$kafka_cp" org.apache.kafka.connect.cli.ConnectDistributed servers/connect.properties
fi

await elastic answers http://127.0.0.1:9200
await connect answers http://127.0.0.1:8083/connectors
echo "servers up: kafka 127.0.0.1:9092, connect 127.0.0.1:8083, elasticsearch 127.0.0.1:9200"
