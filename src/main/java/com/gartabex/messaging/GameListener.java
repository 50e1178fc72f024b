package com.gartabex.messaging;

/**
 * Interface to listen to all game related events
 * 
 * 
 */
public interface GameListener {
	
	/**
	 * Called when the {@link GameService} was unable to get game status
	 */
	void onGameStatusFailed();
	
	/**
	 * Called when game status has been fetched from server
	 */
	void onGameStatusFetched(GameService.GameState gameState);

	/**
	 * Called when game invite has been sent to other user
	 * 
	 * @param game
	 * @param uuid
	 */
	void onGameInviteSent(GameService.Game game, String uuid);
	
	/**
	 * Called when game invite has failed to send to other user
	 * 
	 * @param game
	 */
	void onGameInviteFailed(GameService.Game game);
	
	/**
	 * Called when game accept has been sent to other user
	 * 
	 * @param game
	 * @param uuid
	 */
	void onGameAcceptSent(GameService.Game game, String uuid);
	
	/**
	 * Called when game accept has failed to be sent to other user
	 * 
	 * @param game
	 * @param uuid
	 */
	void onGameAcceptFailed(GameService.Game game, String uuid);

	/**
	 * Called to designate game update
	 * 
	 * @param gameState
	 */
	void onGameUpdatedSuccess(GameService.Game gameState, String uuid);

	/**
	 * Called to designate game update has failed
	 * 
	 * @param game
	 */
	void onGameUpdateFailed(GameService.Game game, String uuid);
	
	/**
	 * Called when game replay has been successfully sent to other user
	 * 
	 * @param game
	 * @param uuid
	 */
	void onGameReplaySuccess(GameService.Game game, String uuid);
	
	/**
	 * Called when game replay has failed to be sent to other user
	 * 
	 * @param game
	 */
	void onGameReplayFailed(GameService.Game game, String uuid);

}
