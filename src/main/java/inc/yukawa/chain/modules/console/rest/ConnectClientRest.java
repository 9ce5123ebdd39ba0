/*
 * Publishes the inherited library ConnectClientRest endpoints over the injected ConnectClient,
 * only under the connect-client profile; the superclass is fully qualified because it shares this
 * class's simple name.
 */
package inc.yukawa.chain.modules.console.rest;

import inc.yukawa.chain.kafka.connect.admin.ConnectClient;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Profile;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Profile("connect-client")
public class ConnectClientRest extends inc.yukawa.chain.kafka.connect.admin.ConnectClientRest {

    @Autowired
    public ConnectClientRest(ConnectClient connectClient) {
        super(connectClient);
    }

}
