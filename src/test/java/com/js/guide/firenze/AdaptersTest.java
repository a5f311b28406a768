package com.js.guide.firenze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import c.a.s1.b_2;
import io.grpc.CallOptions;
import io.grpc.ClientCall;
import io.grpc.EquivalentAddressGroup;
import io.grpc.LoadBalancerProvider;
import io.grpc.LoadBalancerRegistry;
import io.grpc.ManagedChannel;
import io.grpc.Metadata;
import io.grpc.MethodDescriptor;
import io.grpc.NameResolver;
import io.grpc.NameResolverProvider;
import io.grpc.Server;
import io.grpc.ServerCall;
import io.grpc.ServerServiceDefinition;
import io.grpc.Status;
import io.grpc.inprocess.InProcessChannelBuilder;
import io.grpc.inprocess.InProcessServerBuilder;
import io.grpc.inprocess.InProcessSocketAddress;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {

    private FragmentManager fm() {
        return Robolectric.buildActivity(FragmentActivity.class).setup().get().getSupportFragmentManager();
    }

    @Test
    public void choicePagerGivesDistrictTitlesOrNearbyCards() {
        JsGuideV.displayA = 5;
        JsGuideV.menuType = 2; JsGuideV.choiceCode = 1; JsGuideV.stepCode = 1;
        ChoicePagerAdapter adapter = new ChoicePagerAdapter(fm());
        assertEquals(5, adapter.getCount());
        assertTrue(adapter.getItem(0) instanceof TitlesFragment);
        JsGuideV.choiceCode = 2;
        JsGuideV.cityDescriptions = new String[0];
        assertTrue(adapter.getItem(0) instanceof CityGuideFragment);
        JsGuideV.backPressCount = 0;
    }

    @Test
    public void mainPagerGivesCardsOnceAnItemIsChosen() {
        JsGuideV.displayB = 3;
        JsGuideV.menuType = 1; JsGuideV.stepCode = 0;
        MainPagerAdapter adapter = new MainPagerAdapter(fm());
        assertEquals(3, adapter.getCount());
        assertTrue(adapter.getItem(0) instanceof TitlesFragment);
        JsGuideV.stepCode = 1;
        JsGuideV.cityDescriptions = new String[0];
        assertTrue(adapter.getItem(0) instanceof CityGuideFragment);
        JsGuideV.backPressCount = 0;
    }

    private static final MethodDescriptor.Marshaller<String> TEXT = new MethodDescriptor.Marshaller<String>() {
        public InputStream stream(String s) { return new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8)); }
        public String parse(InputStream in) {
            try { return new String(in.readAllBytes(), StandardCharsets.UTF_8); } catch (IOException e) { throw new RuntimeException(e); }
        }
    };
    private static final MethodDescriptor<String, String> WHO = MethodDescriptor.<String, String>newBuilder()
            .setType(MethodDescriptor.MethodType.UNARY).setFullMethodName("t/who")
            .setRequestMarshaller(TEXT).setResponseMarshaller(TEXT).build();

    private static Server server(final String name) throws IOException {
        return InProcessServerBuilder.forName(name).addService(ServerServiceDefinition.builder("t")
                .addMethod(WHO, (call, headers) -> {
                    call.sendHeaders(new Metadata());
                    call.sendMessage(name);
                    call.close(Status.OK, new Metadata());
                    return new ServerCall.Listener<String>() {};
                }).build()).build().start();
    }

    /** Resolves any target to the two in-process servers "a" and "b". */
    private static final NameResolverProvider TWO_SERVERS = new NameResolverProvider() {
        protected boolean isAvailable() { return true; }
        protected int priority() { return 5; }
        public String getDefaultScheme() { return "two"; }
        public Collection<Class<? extends SocketAddress>> getProducedSocketAddressTypes() {
            return Collections.singleton(InProcessSocketAddress.class);
        }
        public NameResolver newNameResolver(URI uri, NameResolver.Args args) {
            return new NameResolver() {
                public String getServiceAuthority() { return "two"; }
                public void start(Listener2 listener) {
                    listener.onResult(ResolutionResult.newBuilder().setAddresses(Arrays.asList(
                            new EquivalentAddressGroup(new InProcessSocketAddress("a")),
                            new EquivalentAddressGroup(new InProcessSocketAddress("b")))).build());
                }
                public void shutdown() {}
            };
        }
    };

    private static String call(ManagedChannel channel) throws Exception {
        final CompletableFuture<String> reply = new CompletableFuture<>();
        ClientCall<String, String> call = channel.newCall(WHO, CallOptions.DEFAULT.withWaitForReady());
        call.start(new ClientCall.Listener<String>() {
            public void onMessage(String message) { reply.complete(message); }
            public void onClose(Status status, Metadata trailers) { if (!status.isOk()) reply.completeExceptionally(status.asException()); }
        }, new Metadata());
        call.request(1);
        call.sendMessage("?");
        call.halfClose();
        return reply.get(5, TimeUnit.SECONDS);
    }

    @Test
    public void roundRobinProviderIsPickedAndSpreadsCallsOverTwoServers() throws Exception {
        LoadBalancerRegistry registry = LoadBalancerRegistry.getDefaultRegistry();
        LoadBalancerProvider served = registry.getProvider("round_robin");
        registry.deregister(served);
        b_2 provider = new b_2();
        registry.register(provider);
        Server a = server("a"), b = server("b");
        ManagedChannel channel = InProcessChannelBuilder.forTarget("two:///guide").nameResolverFactory(TWO_SERVERS)
                .defaultLoadBalancingPolicy("round_robin").build();
        try {
            assertSame(provider, registry.getProvider("round_robin"));
            Set<String> answered = new HashSet<>();
            for (int i = 0; i < 20; i++) answered.add(call(channel));
            assertEquals(new HashSet<>(Arrays.asList("a", "b")), answered);
        } finally {
            channel.shutdownNow(); a.shutdownNow(); b.shutdownNow();
            registry.deregister(provider);
            registry.register(served);
        }
    }
}
