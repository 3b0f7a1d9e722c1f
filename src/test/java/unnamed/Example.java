/*
 * Runs an example in two halves that share nothing. First, ad loaders are cached under one
 * position key in the loader pool and one is taken back out. Then a bare Git repository in a
 * temporary folder gets one commit and a two-ref batch applied through RequestContext. The
 * outcome, the command results and the stored refs are printed. Nothing is asserted, so the
 * printed output is the whole result.
 */
package unnamed;

import com.xiang.yun.major.adcore.ad.data.PositionConfigBean;
import com.xiang.yun.major.adcore.ad.loader.AdLoader;
import com.xiang.yun.major.adcore.core.XYAdHandler;

import org.eclipse.jgit.internal.storage.file.FileRepository;
import org.eclipse.jgit.lib.BatchRefUpdate;
import org.eclipse.jgit.lib.CommitBuilder;
import org.eclipse.jgit.lib.NullProgressMonitor;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectInserter;
import org.eclipse.jgit.lib.PersonIdent;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.TreeFormatter;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.transport.ReceiveCommand;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The app's part: fills a pool with loaded ads and takes the best one, then applies a batch
 * of ref updates to a RefTree. Run it with {@code mvn test -Dtest=Example}.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void run() throws Exception {
        PositionConfigBean position = new PositionConfigBean("splash", "pos-1", "v-pos-1");
        XYAdHandler handler = new XYAdHandler(position, "ssp-1", XYAdHandler.BIDDING);
        LoaderPool pool = AdCacheManager.getLoaderFactory();
        String key = XYAdHandler.getAdBizKey(position);
        // All three loaders go under the same key, with cache keys 1 to 3 and ecpms 12.5, 30.0 and
        // 7.0; the printed name and ecpm show which one getPositionLoader picked.
        pool.cacheLoader(key, new AdLoader(handler, "NetworkA", "pos-1", "v-pos-1", "app-a", 1, 12.5));
        pool.cacheLoader(key, new AdLoader(handler, "NetworkB", "pos-2", "v-pos-1", "app-b", 2, 30.0));
        pool.cacheLoader(key, new AdLoader(handler, "NetworkC", "pos-3", "v-pos-1", "app-c", 3, 7.0));
        AdLoader best = pool.getPositionLoader(position, null, true, true);
        System.out.println("Loader taken: " + best.getName() + ", ecpm " + best.getEcpm() + ", used " + best.getUseCount() + " time(s)");

        try (FileRepository repo = new FileRepository(new File(folder.getRoot(), "example.git"))) {
            repo.create(true);
            RequestContext refs = new RequestContext(repo, repo.getRefDatabase());
            ObjectId commit;
            try (ObjectInserter inserter = repo.newObjectInserter()) {
                CommitBuilder builder = new CommitBuilder();
                // The commit points at an empty tree, which is inserted first to get the id the
                // builder needs.
                builder.setTreeId(inserter.insert(new TreeFormatter()));
                builder.setAuthor(new PersonIdent("example", "example@localhost"));
                builder.setCommitter(builder.getAuthor());
                builder.setMessage("example");
                commit = inserter.insert(builder);
                // Flushing before the batch makes the inserted objects readable by the RevWalk
                // below.
                inserter.flush();
            }
            BatchRefUpdate batch = refs.newBatchUpdate();
            // A zero old id makes each command a create, and both refs point at the same commit.
            batch.addCommand(new ReceiveCommand(ObjectId.zeroId(), commit, "refs/heads/master"),
                    new ReceiveCommand(ObjectId.zeroId(), commit, "refs/tags/v1"));
            try (RevWalk walk = new RevWalk(repo)) {
                batch.execute(walk, NullProgressMonitor.INSTANCE);
            }
            // Each command's result is set by execute and printed per ref.
            for (ReceiveCommand command : batch.getCommands()) {
                System.out.println(command.getRefName() + ": " + command.getResult());
            }
            // Refs are read back through the same context the batch wrote to.
            for (Ref ref : refs.getRefs()) {
                System.out.println("Ref read back: " + ref.getName() + " -> " + ref.getObjectId().name());
            }
        }
    }
}
