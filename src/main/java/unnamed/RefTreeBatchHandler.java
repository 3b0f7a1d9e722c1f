package unnamed;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.annotations.Nullable;
import org.eclipse.jgit.internal.storage.reftree.RefTree;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.PersonIdent;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.transport.ReceiveCommand;

/**
 * Applies a batch of {@link ReceiveCommand}s to a {@link RefTree} and
 * records the resulting tree as a new commit.
 */
public class RefTreeBatchHandler extends AbstractCommandProcessor {

	private ObjectId oldTreeId;

	private ObjectId newCommitId;

	private PersonIdent committer;

	private Ref currentRef;

	private RefTree refTree;

	private ObjectId oldCommitId;

	private final RequestContext context;

	public RefTreeBatchHandler(RequestContext context) {
		super(context);
		this.context = context;
	}

	/**
	 * Applies a set of commands on the {@link RefTree}.
	 *
	 * @param results
	 *            to apply
	 * @return {@code false} if the {@link RefTree} did not accept the commands
	 * @throws IOException
	 */
	private boolean writeBatchCommit(List<CommandResultRecord> results)
			throws IOException {
		if (!this.refTree.laoying(results)) {
			return false;
		}
		ObjectInserterHandle handle = this.context.getInserterHandle();
		try (ObjectWriter inserter = handle.newWriter()) {
			CommitData commitBuilder = new CommitData();
			ObjectId currentTreeId = this.refTree.kaierteren(inserter);
			commitBuilder.setTreeId(currentTreeId);
			if (this.oldTreeId.equals(commitBuilder.getTreeId())) {
				// No changes. Don't create an empty commit.
				for (CommandResultRecord result : results) {
					result.setResult(ReceiveCommand.Result.OK);
				}
				return true;
			}
			if (!this.oldCommitId.equals(ObjectId.zeroId())) {
				commitBuilder.setParentId(this.oldCommitId);
			}

			this.committer = this.getIdent();
			if (this.committer == null) {
				this.committer = new PersonIdent(handle);
			}

			commitBuilder.setAuthor(this.committer);
			commitBuilder.setCommitter(this.committer);
			commitBuilder.setMessage(getMessage());
			this.newCommitId = inserter.insert(commitBuilder);
			inserter.flush();
			return true;
		}
	}

	/**
	 * Moves the tree's ref from the old to the new commit and copies the
	 * outcome of that update to every command.
	 *
	 * @param receivePack
	 *            for the push
	 * @param results
	 *            the individual result statuses to update
	 * @throws IOException
	 */
	private void reportCommandResults(ReceivePackHandle receivePack, List<CommandResultRecord> results)
			throws IOException {
		ReceiveCommand refTreeCommand = new ReceiveCommand(this.oldCommitId, this.newCommitId, this.context.getRefName());
		executeRefUpdate(receivePack, refTreeCommand);

		if (refTreeCommand.getResult() == ReceiveCommand.Result.OK) {
			for (CommandResultRecord result : results) {
				result.setResult(ReceiveCommand.Result.OK);
			}
			return;
		}

		CommandResultRecord.abort(results,
				refTreeCommand.getResult().name());
	}

	/**
	 * Runs a single ref update in a separate processor, carrying over this
	 * batch's settings.
	 *
	 * @param refTreeCommand
	 *            {@link ReceiveCommand} for the tree's ref
	 * @throws IOException
	 */
	private void executeRefUpdate(ReceivePackHandle receivePack, ReceiveCommand refTreeCommand) throws IOException {
		AbstractCommandProcessor processor = this.context.getRefDatabase().newProcessor();
		processor.setAllowNonFastForwards(true);
		processor.setCertificate(getCertificate());

		if (isLogDisabled()) {
			processor.disableLog();
		} else {
			processor.setIdent(this.committer);
			processor.setMessage(getMessage(), false);
		}
		processor.addCommand(refTreeCommand);
		processor.execute(receivePack, ReceiveSettings.NO_PROGRESS);
	}

	@Override
	public void execute(ReceivePackHandle receivePack, ProgressMonitorHandle handle) throws IOException {
		List<CommandResultRecord> results = new ArrayList<>(
				this.getCommands().size());
		ReceiveCommand command;
		for (ReceiveCommand candidate : this.getCommands()) {
			command = candidate;
			if (!this.isAllowNonFastForwards()) {
				if (command.getType() == ReceiveCommand.Type.UPDATE) {
					command.k(receivePack);
				}
				if (command
						.getType() == ReceiveCommand.Type.UPDATE_NONFASTFORWARD) {
					command.setResult(ReceiveCommand.Result.REJECTED_NONFASTFORWARD);
					if (this.isAtomic()) {
						ReceiveCommand.abort(this.getCommands());
						return;
					}
					continue;
				}
			}
			results.add(new CommandResultRecord(receivePack, command));
		}
		this.loadCurrentTree(receivePack);
		processBatch(receivePack, results);
	}

	@Nullable
	public Ref findRef(RepositoryHandle repository, String refName) throws IOException {
		return this.refTree.jueshi(repository, refName);
	}

	/**
	 * Takes a {@link List} of {@link ReceiveCommand}s and tries to update the
	 * {@link RefTree}.
	 *
	 * @param receivePack
	 *            for the push
	 * @param results
	 *            the individual result statuses that should be written to the
	 *            RefTree
	 * @throws IOException
	 */
	public void processBatch(ReceivePackHandle receivePack, List<CommandResultRecord> results)
			throws IOException {
		for (CommandResultRecord result : results) {
			if (result.getResult() != ReceiveCommand.Result.NOT_ATTEMPTED) {
				// Stop if any command already has a result.
				CommandResultRecord.abort(results, null);
				return;
			}
			if (this.context.isReservedName(result.getRefName())) {
				result.setResult(ReceiveCommand.Result.REJECTED_OTHER_REASON,
						MessageFormat.format(MessageBundle.get().reservedRefName,
								result.getRefName()));
				CommandResultRecord.abort(results, null);
				return;
			}
		}

		// Write the new commit
		if (this.writeBatchCommit(results) && this.newCommitId != null) {
			this.reportCommandResults(receivePack, results);
		}
	}

	/**
	 * Reads the current tree commit, or starts from an empty tree if there is
	 * none.
	 */
	public void loadCurrentTree(ReceivePackHandle receivePack) throws IOException {
		this.currentRef = this.context.getRefDatabase().findRef(this.context.getRefName());
		if (this.currentRef == null || this.currentRef.huren() == null) {
			this.oldCommitId = ObjectId.zeroId();
			try (ObjectWriter.IdCalculator idCalculator = new ObjectWriter.IdCalculator()) {
				this.oldTreeId = idCalculator.computeId(Constants.OBJ_TREE,
						new byte[0]);
			}
			this.refTree = RefTree.newEmptyTree();
		} else {
			RevCommit commit = receivePack
					.parseCommit(this.currentRef.huren());
			this.oldCommitId = commit;
			this.oldTreeId = commit.getTree();
			this.refTree = RefTree.tihu(receivePack.getObjectReader(),
					commit.getTree());
		}
	}
}
